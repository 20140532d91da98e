/*
 * Lists files found by a background scan and lets the user delete one or all of them.
 * InitListThread builds an ExplorerFileContent off the UI thread and runs its scan. The content
 * reports progress and item changes through CallProgress and CallItemChange, which turn them into
 * messages for the handler. The handler updates the adapter and labels on the UI thread. The clean
 * button's current text is the only mode state: Stop while scanning, Clean once the list is shown,
 * and Done when nothing is left.
 */
package com.elvatix.glaryutilities;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elvatix.adapter.ExplorerFileListAdapter;
import com.elvatix.bean.ExplorerFileInformation;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.content.ExplorerFileContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

public class ExplorerActivity extends Activity {
	private ListView explorer_ListView;
	private TextView header_name_TextView;
	private TextView title_TextView;
	private Button clean_Button;
	
	private LinearLayout finish_layout;
	private LinearLayout data_layout;
	private TextView show_result_TextView;
	
	private ExplorerFileListAdapter explorerFileListAdapter;
	private ExplorerFileContent explorerFileContent;
	/**
	 * Message codes the callbacks post to the handler; each code selects one case in
	 * handleMessage.
	 */
	private static final int HANDLER_FINISH = 0;
	private static final int HANDLER_ADD = 1;
	private static final int HANDLER_DELETE = 2;
	private static final int HANDLER_DELETE_END = 3;
	private static final int HANDLER_INFO_CHANGE = 4;
	private static final int HANDLER_PROGRESS = 5;
	/**
	 * Non-null while a scan is running. initData, initInfoList and item clicks all check it, and
	 * only the FINISH case clears it.
	 */
	private InitListThread initListThread;

	/**
	 * The handler is a field, so it is created with the activity on the main thread and
	 * handleMessage runs there; every view change from the scan goes through it.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The thread reference is cleared first so that the initData call below shows the
			// summary instead of returning early. Both InitListThread.run and the INIT_END
			// callback post FINISH, and each arrival replaces the adapter with one built from the
			// content's full list.
			case HANDLER_FINISH:
				initListThread = null;              
				explorerFileContent.setStop(false);
				explorerFileListAdapter = new ExplorerFileListAdapter(ExplorerActivity.this, explorerFileContent.getExplorerFileList());
				explorer_ListView.setAdapter(explorerFileListAdapter);
				clean_Button.setText(getString(R.string.btn_clean));
				initData();
				break;
			case HANDLER_ADD:
			{
				// During a scan the first ADD creates an empty adapter, and later items are
				// appended to it one by one.
				if(explorerFileListAdapter == null)
				{
					explorerFileListAdapter = new ExplorerFileListAdapter(ExplorerActivity.this, null);
					explorer_ListView.setAdapter(explorerFileListAdapter);
				}
				
				ExplorerFileInformation explorerFileInformation = (ExplorerFileInformation) msg.obj;
				explorerFileListAdapter.addItem(explorerFileInformation);
				// While the scan thread is set, initData does nothing, so the header keeps the
				// latest progress text.
				initData();
			}
			break;
			case HANDLER_DELETE:
			{
				ExplorerFileInformation explorerFileInfo = (ExplorerFileInformation) msg.obj;
				// After removing the item, initData recounts and switches to the finished view
				// once the size reaches zero.
				explorerFileListAdapter.deleteItem(explorerFileInfo);
				initData();
			}
			break;
			case HANDLER_INFO_CHANGE:
			{
				// INFO can arrive before any adapter exists, so the refresh is skipped in that
				// case, but the counts are still redrawn.
				if(explorerFileListAdapter != null)
				{			
					explorerFileListAdapter.changeItemsInfo();
				}				
				initData();
			}
			break;
			case HANDLER_PROGRESS:
			{
				HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
				if(handlerMessage != null)
				{
					// The scanned name fills the is_scanning format string to build the header
					// text.
					String scanMessage = getString(R.string.is_scanning);
					scanMessage = String.format(scanMessage, handlerMessage.getName());				
					header_name_TextView.setText(scanMessage);
				}
			}
			break;
			default:
				break;
			}
		}

		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer);
		initView();
		initLanguage();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the activity. The content field is only assigned inside
		// the thread, so it can still be null while a scan runs; initInfoList's own thread check
		// stops a second scan from starting.
		if(explorerFileContent == null)
		{
			initInfoList();
		}
	}
	

	private void initView() {
		explorer_ListView = (ListView)findViewById(R.id.uninstall_data_list);
		explorer_ListView.setOnItemClickListener(new AppOnItemClickListener());
		
		header_name_TextView = (TextView)findViewById(R.id.header_name_tv);
		
		title_TextView = (TextView)findViewById(R.id.explorer_title_tv);
		title_TextView.setOnClickListener(new OnClickListener() {		

			@Override
			public void onClick(View v) {
				customFinish();
			}
		});
		
		clean_Button = (Button)findViewById(R.id.delete_btn);
		clean_Button.setOnClickListener(new MyButtonOnClickListener());
		
		finish_layout = (LinearLayout)findViewById(R.id.cache_finish_linearlayout);
		data_layout = (LinearLayout)findViewById(R.id.cache_data_linearlayout);
		show_result_TextView = (TextView)findViewById(R.id.show_result_tv);
	}
	
	private void initLanguage() {
		title_TextView.setText(R.string.explorer_title);		
		show_result_TextView.setText(getString(R.string.explorer_sd_invalid));
	}
	
	/**
	 * Needs explorerFileContent to be non-null; the handler and the clean branch only call it
	 * after the content exists. For example, when getSize() is 0 after a full clean, the finished
	 * layout replaces the list and the button reads Done, so the next tap closes the activity.
	 */
	private void initData() {
		
		if(initListThread == null)
		{
			String sScanInfo = getString(R.string.explorer_scan_info);
			sScanInfo = String.format(sScanInfo, explorerFileContent.getFolders(),explorerFileContent.getFiles());
			header_name_TextView.setText(sScanInfo);
			
			
			if(explorerFileContent.getSize() == 0)
			{
				String sResult = getString(R.string.explorer_sd_invalid);
				
				show_result_TextView.setText(sResult);
				finish_layout.setVisibility(LinearLayout.VISIBLE);
				data_layout.setVisibility(LinearLayout.GONE);
				
				clean_Button.setText(getString(R.string.btn_done));
			}
		}
	}
	
	private void initInfoList() {
		if(initListThread == null)
		{
			// The text is set before the thread starts because MyButtonOnClickListener picks its
			// action from this label.
			clean_Button.setText(getString(R.string.btn_stop));
			initListThread = new InitListThread();
			initListThread.start();
		}
	}

	
	@Override
	public void onBackPressed() {
		customFinish();
		super.onBackPressed();
	}

	private void customFinish() {
		finish();
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void showExplorerFileDialog(final ExplorerFileInformation explorerFileInfo)
	{
		if(explorerFileInfo != null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View appDialogView = inflater.inflate(R.layout.app_dialog, null);
			
			// A full-screen popup acts as the dialog. The background drawable and the
			// outside-touch and focus flags let touches and the back key reach the listeners
			// below.
			final PopupWindow popupWindow = new PopupWindow(appDialogView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setTouchable(true);            
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			appDialogView.setFocusableInTouchMode(true);
			
			// A touch that reaches the root view closes the popup; returning false leaves the
			// event unconsumed.
			appDialogView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					return false;
				}
				
			});
			appDialogView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {			
					boolean handled = false;
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						handled = true;
					}
					return handled;
				}
				
			});
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					popupWindow.setFocusable(false);
				}
				
			});
			
			TextView titleTextView = (TextView) appDialogView.findViewById(R.id.longclick_title);
			TextView dialogTextView = (TextView) appDialogView.findViewById(R.id.app_dialog);
			Button confirmButton = (Button) appDialogView.findViewById(R.id.button1);
			Button cancelButton = (Button) appDialogView.findViewById(R.id.button2);
			
			titleTextView.setText(getString(R.string.file_info_title));
			
			String detailsFormat = getString(R.string.explorer_details);
			
			dialogTextView.setText(Html.fromHtml(String.format(detailsFormat,
					explorerFileInfo.getName(),
					explorerFileInfo.getPath(),
					explorerFileInfo.getsDateTime())));

			confirmButton.setText(getString(R.string.btn_clean));
			cancelButton.setText(getString(R.string.btn_cancel));
			
			// The file is stored as the button's tag and read back in onClick.
			confirmButton.setTag(explorerFileInfo);
			confirmButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					ExplorerFileInformation explorerFileInfo = (ExplorerFileInformation) v.getTag();
					if(explorerFileInfo != null)
					{
						if(explorerFileContent != null)
						{
							// The list is not changed here; the adapter only changes when a DELETE
							// message comes back through CallItemChange.
							explorerFileContent.deleteExplorerFile(explorerFileInfo);
						}
					}
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});

			popupWindow.showAtLocation(appDialogView, Gravity.CENTER, 0, 0);
		}
	}
	
	private class AppOnItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			
			// Clicks are ignored during a scan. The position indexes the content's list, which
			// matches the adapter because FINISH builds the adapter from that same list.
			if(initListThread == null)
			{
				ExplorerFileInformation explorerFileInfo = null;
				if(explorerFileContent != null)
				{
					List<ExplorerFileInformation> items = explorerFileContent.getExplorerFileList();
					explorerFileInfo = items.get(position);
				}				
				showExplorerFileDialog(explorerFileInfo);
			}
		}
	}
	
	public class InitListThread extends Thread
	{

		@Override
		public void run() {
			
			// Runs off the UI thread, so the content talks to the UI only through the callbacks,
			// which post to the handler.
			explorerFileContent = new ExplorerFileContent(ExplorerActivity.this, new CallProgress(), new CallItemChange());
			explorerFileContent.initExplorerFileContent();
			// Posted when the scan returns, whether it ran to the end or was stopped through
			// setStop.
			handler.obtainMessage(HANDLER_FINISH).sendToTarget();
		}
		
	}
	
	private class CallItemChange implements CallItemChangeInterface
	{
		
		@Override
		public void method(Object object, int state) {
			// Any other state is dropped.
			switch (state) {
			// The content's end-of-init report leads to the same FINISH handling as the thread
			// ending.
			case ITEM_CHANGE_INIT_END:
				handler.obtainMessage(HANDLER_FINISH).sendToTarget();
				break;
			case ITEM_CHANGE_ADD:
				handler.obtainMessage(HANDLER_ADD, object).sendToTarget();
				break;
			case ITEM_CHANGE_DELETE:
				handler.obtainMessage(HANDLER_DELETE, object).sendToTarget();
				break;
			case ITEM_CHANGE_INFO:				
				handler.obtainMessage(HANDLER_INFO_CHANGE).sendToTarget();
				break;
			}
			
		}
	}
	
	public class CallProgress implements CallProgressInterface
	{

		@Override
		public void method(String name, int nLen, int nPos) {
			
			// The scanned name is wrapped in a HandlerMessage and posted; the UI thread formats it
			// into the header.
			HandlerMessage handlerMessage = new HandlerMessage(name, 100);						
			handler.obtainMessage(HANDLER_PROGRESS, handlerMessage).sendToTarget();
		}
		
	}
	
	public class MyButtonOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// The action depends on the button's current text. During a scan it reads Stop, so the
			// stop flag is raised. After FINISH it reads Clean, so every file is deleted. Once
			// initData finds the list empty it reads Done, so the activity closes.
			if(clean_Button.getText().equals(getString(R.string.btn_stop)))
			{
				clean_Button.setText(getString(R.string.btn_clean));
				
				if(explorerFileContent != null)
				{
					// Stopping raises a flag on the content that ends the scan. FINISH clears it and
					// shows the list.
					explorerFileContent.setStop(true);
				}
			}
			else if(clean_Button.getText().equals(getString(R.string.btn_clean)))
			{
				if(explorerFileContent != null)
				{
					// The no-argument overload deletes everything, and initData then redraws the
					// counts and may switch to the finished view.
					explorerFileContent.deleteExplorerFile();
					initData();
				}
			}
			else if(clean_Button.getText().equals(getString(R.string.btn_done)))
			{
				customFinish();
			}
		}
		
	}
}
