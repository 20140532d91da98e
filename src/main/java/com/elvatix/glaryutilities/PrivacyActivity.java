/*
 * Runs a privacy scan on a worker thread and shows its entries in a list, with every progress and
 * item change posted back to the main thread through one Handler. onResume starts the scan through
 * initPrivacyList. The worker builds a PrivacyContent whose CallProgress and CallItemChange
 * callbacks become HANDLER_PROGRESS, ADD, DELETE and INFO_CHANGE messages. HANDLER_FINISH then
 * installs an adapter over the finished list. The button's label serves as its state: the rescan
 * label restarts the scan and the stop label sets a stop flag. Tapping SMS or call log opens a
 * detail screen, other entries with a package name open app details, and onActivityResult rebuilds
 * the SMS or call log part after deletions there.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.adapter.PrivacyListAdapter;
import com.elvatix.bean.CallLogInformation;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.bean.PrivacyInformation;
import com.elvatix.bean.SMSInformation;
import com.elvatix.content.CallLogContent;
import com.elvatix.content.PrivacyContent;
import com.elvatix.content.SMSContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.ApplicationInfo;

import java.util.ArrayList;

/**
 * The activity of clean the privacy.
 */
@SuppressLint("HandlerLeak")
public class PrivacyActivity extends Activity {
	
	/* Message */
	private final static int HANDLER_FINISH = 0;
	/**
	 * Message codes for the main-thread handler; the worker thread and content callbacks send
	 * them, and handleMessage dispatches on them.
	 */
	private final static int HANDLER_ADD = 1;
	private final static int HANDLER_DELETE = 2;
	private final static int HANDLER_DELETE_END = 3;
	private final static int HANDLER_INFO_CHANGE = 4;
	private final static int HANDLER_PROGRESS = 5;
	private final static int HANDLER_SELECTALL = 6;
	
	/* Request code */
	private final static int REQUEST_SMS = 1;
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell which detail
	 * screen returned.
	 */
	private final static int REQUEST_CALL_LOG = 2;
	
	/* UI variable type */
	private ListView privacy_ListView;
	private TextView title_TextView;
	private TextView data_info_TextView;
	private TextView data_count_TextView;
	private Button rescan_Button;
	private LinearLayout data_LinearLayout;
	private LinearLayout finish_LinearLayout;
	
	/* Other variable type */
	private PrivacyContent privacyContent;
	/**
	 * Non-null only while a scan thread is running; HANDLER_FINISH clears it, which lets
	 * initPrivacyList start another scan.
	 */
	private InitPrivacyListThread initPrivacyListThread;
	private PrivacyListAdapter privacyListAdapter;
	
	/**
	 * Initialization
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_clean);
		
		// initView must run first, because initLanguage sets text on the views it looks up.
		initView();
		initLanguage();
	}
	
	/**
	 * Start running
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// privacyContent is assigned by the worker thread, so a scan starts only while no content
		// has been built yet; returning from the SMS or call log screens does not trigger a new
		// scan.
		if (privacyContent == null) {
			initPrivacyList();
		}
	}
	
	/**
	 * Init view
	 */
	private void initView() {
		data_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		data_info_TextView = (TextView) findViewById(R.id.header_name_tv);
		title_TextView=(TextView) findViewById(R.id.privacy_title_tv);
		rescan_Button = (Button) findViewById(R.id.delete_btn);
		rescan_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action depends on the button's current text compared with string resources,
				// so the label set by the handler decides whether a click rescans or stops.
				if (rescan_Button.getText().toString().equals(getString(R.string.btn_rescan))) {
					// This sends HANDLER_ADD with no object, which switches the label to stop and
					// creates the adapter if none exists yet. The adapter's removeItem is then
					// called before the new scan starts.
					handler.obtainMessage(HANDLER_ADD).sendToTarget();
					if (privacyListAdapter != null) {
						privacyListAdapter.removeItem();
					}
					initPrivacyList();
				} else if (rescan_Button.getText().toString().equals(getString(R.string.btn_stop))) {
					if (privacyContent != null) {
						// The scan is only asked to stop; the thread still posts HANDLER_FINISH
						// once getPrivacyList returns.
						privacyContent.setStop(true);
					}
				}
			}
		});
		// Tapping the title closes the activity.
		title_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		privacy_ListView = (ListView) findViewById(R.id.privacy_data_list_lv);
		privacy_ListView.setOnItemClickListener(new MyPrivacyOnItemClickListener());
		data_LinearLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		finish_LinearLayout = (LinearLayout) findViewById(R.id.finish_linearlayout);
	}
	
	/**
	 * Init language
	 */
	private void initLanguage() {
		data_info_TextView.setText(getString(R.string.privacy_title));
		title_TextView.setText(getString(R.string.privacy_title));;
	}
	
	/**
	 * Init data
	 * @param state
	 */
	private void initData(boolean state) {
		if (privacyListAdapter != null) {
			data_count_TextView.setText(String.valueOf(privacyListAdapter.getCount()));
			if (privacyListAdapter.getCount() > 0) {
				rescan_Button.setText(getString(R.string.btn_rescan));
			} else {
				rescan_Button.setText(getString(R.string.btn_back));
				if (state) {
					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Get data
	 */
	private void getPrivacyList() {
		// Runs on the worker thread. The callbacks given here post to the handler, so the list
		// fills on the UI thread while initPrivacyContent is still scanning.
		privacyContent = new PrivacyContent(this, new CallProgress(), new CallItemChange());
		privacyContent.initPrivacyContent();
	}
	
	/**
	 * This thread is used for init privacy information data.
	 *
	 */
	public class InitPrivacyListThread extends Thread {
		
		@Override
		public void run() {
			// Exceptions are caught so that HANDLER_FINISH is posted however the scan ends, which
			// always resets the thread field.
			try {
				getPrivacyList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.obtainMessage(HANDLER_FINISH).sendToTarget();
		}
	}
	
	/**
	 * Init privacy list
	 */
	private void initPrivacyList() {
		// Allows one scan at a time; a call made while a thread is still set does nothing.
		if (initPrivacyListThread == null) {
			initPrivacyListThread = new InitPrivacyListThread();
			initPrivacyListThread.start();
		}
	}
	
	/**
	 * Handle messages
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ADD:
				rescan_Button.setText(getString(R.string.btn_stop));
				// The first added item creates an adapter with no initial list; later items are
				// appended to that same adapter.
				if (privacyListAdapter == null) {
					privacyListAdapter = new PrivacyListAdapter(PrivacyActivity.this, null);
					privacy_ListView.setAdapter(privacyListAdapter);
				}
				PrivacyInformation privacyInfo = (PrivacyInformation) msg.obj;
				privacyListAdapter.addItem(privacyInfo);
				data_count_TextView.setText(String.valueOf(privacyListAdapter.getCount()));
				break;
				
			case HANDLER_DELETE:
				if (privacyListAdapter != null) {
					// The removed object comes from the content callback and is handed unchanged
					// to the adapter's deleteItem.
					privacyListAdapter.deleteItem(msg.obj);
					data_count_TextView.setText(String.valueOf(privacyListAdapter.getCount()));
				}
				break;
				
			case HANDLER_INFO_CHANGE:
				if (privacyListAdapter != null) {
					privacyListAdapter.notifyDataSetChanged();
				}
				break;
				
			case HANDLER_PROGRESS:
				HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
				if (handlerMessage != null) {
					String sName = getString(R.string.is_scanning);
					// is_scanning is a format string whose placeholder receives the name of the
					// item being scanned.
					sName = String.format(sName, handlerMessage.getName());
					data_info_TextView.setText(sName);
				}
				break;
				
			case HANDLER_FINISH:
				// Clearing the thread reference here is what lets the rescan button start another
				// scan.
				initPrivacyListThread = null;
				// The adapter filled during the scan is replaced by one over the full result list.
				privacyListAdapter = new PrivacyListAdapter(PrivacyActivity.this, privacyContent.getPrivacyInfoList());
				privacy_ListView.setAdapter(privacyListAdapter);
				data_count_TextView.setText(String.valueOf(privacyListAdapter.getCount()));
				// Restores the idle state: the rescan label and the plain title in the header.
				rescan_Button.setText(getString(R.string.btn_rescan));
				data_info_TextView.setText(getString(R.string.privacy_title));
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * The method of scanning progress.
	 *
	 */
	public class CallProgress implements CallProgressInterface {
		@Override
		public void method(String name, int totalIndex, int currentIndex) {
			// The message carries only the name and the fixed value 100; totalIndex and
			// currentIndex are not passed on.
			HandlerMessage handlerMessage = new HandlerMessage(name, 100);
			handler.obtainMessage(HANDLER_PROGRESS, handlerMessage).sendToTarget();
		}
	}
	
	/**
	 * The category of privacy information item change.
	 *
	 */
	public class CallItemChange implements CallItemChangeInterface {
		@Override
		public void method(Object object, int state) {
			// Maps content change codes to handler messages. Add and delete carry the affected
			// object, while an info change only triggers a refresh.
			switch (state) {
			case ITEM_CHANGE_ADD:
				handler.obtainMessage(HANDLER_ADD, object).sendToTarget();
				break;
				
			case ITEM_CHANGE_DELETE:
				handler.obtainMessage(HANDLER_DELETE, object).sendToTarget();
				break;
				
			case ITEM_CHANGE_INFO:
				handler.obtainMessage(HANDLER_INFO_CHANGE).sendToTarget();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * The privacy information item click class.
	 *
	 */
	public class MyPrivacyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (privacyContent != null) {
				// The entry is taken from the shown list: during a rescan privacyContent's list
				// fills on the worker thread and may not match it.
				ArrayList<PrivacyInformation> privacyInfoList = privacyContent.getPrivacyInfoList();
				// With no result list the click is ignored.
				if (privacyInfoList != null) {
					PrivacyInformation privacyInfo = (PrivacyInformation) parent.getItemAtPosition(position);
					// Entries are matched by their displayed name against string resources. SMS
					// and call log open their own screens with counts and parcelable lists as
					// extras.
					if (privacyInfo != null && privacyInfo.getName().toString().equals(getString(R.string.sms))) {
						Intent intent = new Intent();
						intent.setClass(PrivacyActivity.this, SMSActivity.class);
						SMSContent smsContent = privacyContent.getSMSContent();
						intent.putExtra("conversations", smsContent.getCategoryCount());
						intent.putExtra("messages", smsContent.getSize());
						intent.putParcelableArrayListExtra("smsCategoryList", smsContent.getSMSCategoryList());
						intent.putParcelableArrayListExtra("smsInfoList", smsContent.getSmsInfoList());
						startActivityForResult(intent, REQUEST_SMS);
					} else if (privacyInfo != null && privacyInfo.getName().toString().equals(getString(R.string.call_log))) {
						Intent intent = new Intent();
						intent.setClass(PrivacyActivity.this, CallLogActivity.class);
						CallLogContent callLogContent = privacyContent.getCallLogContent();
						intent.putExtra("conversations", callLogContent.getCategoryCount());
						intent.putExtra("calls", callLogContent.getSize());
						intent.putParcelableArrayListExtra("callLogCategoryList", callLogContent.getCallLogCategoryList());
						startActivityForResult(intent, REQUEST_CALL_LOG);
					} else {
						// Any other entry acts only if it has a non-empty package name.
						if (privacyInfo != null && !TextUtils.isEmpty(privacyInfo.getApkname())) {
							// The app details screen opens directly only when the
							// do-not-show-again preference was already set; otherwise the popup's
							// button opens it.
							if (showDialog(privacyInfo.getApkname())) {
								ApplicationInfo.showInstalledAppDetails(PrivacyActivity.this, privacyInfo.getApkname());
							}
						}
					}
				}
			}
		}
	}
	
	private String  getLanguage(){
		Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        String language = config.locale.getLanguage();
        return language;
	}
	/**
	 * Reads privacyCheck from the GlaryUtilities preferences. If it is false, a full-screen hint
	 * popup is built and shown, and false is returned so the caller does not also open the details
	 * screen.
	 */
	private boolean showDialog(final String Apkname) {
		SharedPreferences settings = PrivacyActivity.this.getSharedPreferences(
				"GlaryUtilities", Context.MODE_PRIVATE);
		boolean privacyCheck = settings.getBoolean("privacyCheck", false);
		if(!privacyCheck){
	         LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	         View layout = inflater.inflate(R.layout.privacy_dialog,null);
	         final PopupWindow popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		 	 popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		 	 popupWindow.setTouchable(true);
		 	 // A background drawable is set so that the PopupWindow reacts to outside touches and
		 	 // can be dismissed.
		 	 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 	 popupWindow.setOutsideTouchable(true);
		 	 popupWindow.setFocusable(true);
		 	 layout.setFocusableInTouchMode(true);
		 	 // Any touch reaching the popup's layout dismisses it. Returning false leaves the
		 	 // event unconsumed.
		 	 layout.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					return false;
				}
		 	 });
		 	 // The back key dismisses the popup and is consumed, so the activity does not also
		 	 // handle it.
		 	 layout.setOnKeyListener(new View.OnKeyListener() {
		 		 
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;
					if(keyCode==KeyEvent.KEYCODE_BACK){
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						flag = true;
					}
					return flag;
				}
			});
		 	 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		 		 
				@Override
				public void onDismiss() {
					popupWindow.setFocusable(false);
					
				}
			});
	        ImageView longclick_icon = (ImageView )layout.findViewById(R.id.img_example_bkg);
	        TextView longclick_title = (TextView )layout.findViewById(R.id.longclick_title);
	        Button openDetails_Button = (Button) layout.findViewById(R.id.button1);
	        CheckBox doNotShowAgain_CheckBox = (CheckBox) layout.findViewById(R.id.firewall_checkdialog_checkbox1);
	        // For a Chinese locale, a localized example image replaces the default one.
	        if("zh".equals(getLanguage())){
	        	longclick_icon.setImageDrawable(getResources().getDrawable(R.drawable.cleanappdata_example_zh));
	        }
	        longclick_title.setText(getString(R.string.app_name));
	        // Each toggle writes the preference immediately with commit, so unchecking turns the
	        // hint back on for later taps.
	        doNotShowAgain_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	@Override
			    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        		SharedPreferences settings = PrivacyActivity.this.getSharedPreferences("GlaryUtilities", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putBoolean("privacyCheck", isChecked);
	        		editor.commit();
		       }
			});
	        // Dismisses the popup, then opens app details for the package name captured when the
	        // popup was built.
	        openDetails_Button.setOnClickListener(new View.OnClickListener() {
		   			@Override
		   			public void onClick(View v) {
		   				if(popupWindow!=null){
		   					popupWindow.dismiss();
		   				}
		   			    ApplicationInfo.showInstalledAppDetails(PrivacyActivity.this, Apkname);
		   			}
		   	});
	        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		}
		// Returns the value read before the popup appeared; ticking the checkbox does not change
		// the result of this call.
		return privacyCheck;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a detail screen returns RESULT_OK with a non-empty list of deleted items, only
		// that section of the content is rebuilt, and the list is refreshed to show the new
		// values.
		if (requestCode == REQUEST_SMS) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<SMSInformation> deleteSMSInfoList = bundle.getParcelableArrayList("deleteSMSInfoList");
					if (deleteSMSInfoList != null) {
						int size = deleteSMSInfoList.size();
						if (size > 0 && privacyContent != null) {
							// initSMSPrivacy recomputes the SMS section of privacyContent;
							// notifyDataSetChanged then redraws the list from the updated entries.
							privacyContent.initSMSPrivacy();
							privacyListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CALL_LOG) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					ArrayList<CallLogInformation> deleteCallLogCategoryList = bundle.getParcelableArrayList("deleteCallLogCategoryList");
					if (deleteCallLogCategoryList != null) {
						int size = deleteCallLogCategoryList.size();
						if (size > 0 && privacyContent != null) {
							// Same as the SMS branch: the call log section is recomputed and the
							// list redrawn.
							privacyContent.initCallLogPrivacy();
							privacyListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
}
