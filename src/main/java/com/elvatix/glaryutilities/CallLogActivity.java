/*
 * Shows the call-log groups passed in through the intent, lets the user open one in
 * CallLogDetailsActivity or tick entries, and deletes them through CallLogContent. On each
 * onResume, if no load is running, a worker thread builds callLogContent from callLogCategoryList
 * and posts HANDLER_REFRESH. The handler then attaches the adapter and refreshes the header and
 * buttons on the main thread. Every deletion goes through deleteCallLogInfo, which keeps the list,
 * the two counters and deleteCallLogCategoryList in step. Leaving by the title, the back key or
 * the clean button in its back state returns deleteCallLogCategoryList with RESULT_OK.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.adapter.CallLogListAdapter;
import com.elvatix.bean.CallLogInformation;
import com.elvatix.content.CallLogContent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class CallLogActivity extends Activity 
{	
	/**内容获取**/
	private CallLogContent callLogContent;
	/**
	 * Non-null only while a load is running; the handler clears it, so a later onResume starts a
	 * new load.
	 */
	private InitCallLogListThread initCallLogListThread;
	
	private final static int REQUEST_CALL_LOG_DETAILS = 1;
	
	/**标题栏**/
	private TextView title_TextView;
	
	private TextView header_name_TextView;
	private TextView header_count_TextView;
	/**通话记录列表**/
	private ListView callLog_ListView;
	private CallLogListAdapter callLogListAdapter;
	
	private CheckBox selectall_CheckBox;
	/**删除按钮**/
	private Button clean_Button;
	/**布局**/
	private LinearLayout data_LinearLayout;
	private LinearLayout finish_LinearLayout;
	private RelativeLayout selectall_RelativeLayout;
	/**提示**/
	private TextView result_TextView;
	
	private ArrayList<CallLogInformation> callLogCategoryList;
	/**
	 * Entries actually removed, reported back to the caller when this screen closes.
	 */
	private ArrayList<CallLogInformation> deleteCallLogCategoryList;
	
	/**
	 * Group and call totals from the intent, shown in the header and lowered as entries are
	 * deleted.
	 */
	private int conversations = 0;
	private int calls = 0;
	
	private final static int HANDLER_REFRESH = 1;
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. This
	 * lets the worker thread hand view updates back safely.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case HANDLER_REFRESH: 
				{
					// Clearing the reference first lets the next onResume start a fresh load.
					initCallLogListThread = null;
					// With no list from the intent, no adapter is set, and initData leaves the
					// buttons as they are.
					if(callLogCategoryList != null)
					{
						callLogListAdapter = new CallLogListAdapter(CallLogActivity.this,callLogCategoryList);
						callLog_ListView.setAdapter(callLogListAdapter);
					}
					initData(true);
					break;
				}
				default: 
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog_manager);
		
		deleteCallLogCategoryList = new ArrayList<CallLogInformation>();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			conversations = bundle.getInt("conversations");
			calls = bundle.getInt("calls");
			callLogCategoryList = bundle.getParcelableArrayList("callLogCategoryList");
		}
		
		initView();
		initLanguage();		
		// Passing false keeps the empty-state panel hidden before anything has loaded.
		initData(false);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initCallLogList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CALL_LOG_DETAILS && resultCode == RESULT_OK)
		{
			CallLogInformation callLogInfo = data.getExtras().getParcelable("callLogInfo");
			// Rebuilt while the details screen was open, the result comes before onResume's load.
			if(callLogContent == null)
			{
				getCallLogList();
			}
			deleteCallLogInfo(callLogInfo);
		}
	}
	
	private void initView() 
	{
		callLog_ListView = (ListView) this.findViewById(R.id.call_log_data_list_lv);
		callLog_ListView.setOnItemClickListener(new MyOnItemClickListener());
		title_TextView = (TextView) this.findViewById(R.id.call_log_title_tv);
		
		header_name_TextView = (TextView) this.findViewById(R.id.header_name_tv);
		header_count_TextView = (TextView) this.findViewById(R.id.header_count_tv);
		
		clean_Button = (Button) this.findViewById(R.id.delete_btn);
		clean_Button.setOnClickListener(new MyCleanOnClickListener());
		title_TextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customFinish();
			}
		});
		
		data_LinearLayout = (LinearLayout) this.findViewById(R.id.data_linearlayout);
		finish_LinearLayout = (LinearLayout) this.findViewById(R.id.finish_linearlayout);
		result_TextView = (TextView) this.findViewById(R.id.show_result_tv);
		
		selectall_CheckBox = (CheckBox)this.findViewById(R.id.sellectall_ckb);
		selectall_CheckBox.setOnCheckedChangeListener(new MySelectAllOnCheckedChangeListener());
		selectall_RelativeLayout = (RelativeLayout)this.findViewById(R.id.select_all_layout);
	}
	
	/**
	 * Returns the same result as onBackPressed.
	 */
	private void customFinish() 
	{
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteCallLogCategoryList",deleteCallLogCategoryList);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK,backIntent);
		finish();
	}

	/**
	 * 初始化语言
	 */
	private void initLanguage() 
	{
		title_TextView.setText(getString(R.string.call_log));   
		
		/**初始化列表各部分的语言**/
		header_name_TextView.setText(getString(R.string.call_log));

		header_count_TextView.setText("0");
		
		clean_Button.setText(getString(R.string.btn_clean));
		
		result_TextView.setText(getString(R.string.clean_success));
	}

	/**
	 * 初始化用户数据
	 */
	private void initData(boolean state)
	{
		// When the list is empty, the clean button becomes a back button; MyCleanOnClickListener
		// tells the two apart by this text. The "done" panel replaces the list only when state is
		// true, that is after a load or a deletion.
		if (callLogListAdapter != null) 
		{
			header_count_TextView.setText(String.valueOf(callLogListAdapter.getCount()));
			
			if(callLogListAdapter.getCount() > 0)
			{
				clean_Button.setText(getString(R.string.btn_clean));
				selectall_RelativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				clean_Button.setText(getString(R.string.btn_back));
				selectall_RelativeLayout.setVisibility(View.GONE);
				if(state)
				{
					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		String sScanInfo = getString(R.string.call_log_group_info);
		// Overwrites the name header with the totals, e.g. conversations 3 and calls 10 fill the
		// format string's two slots, and the count view is then hidden.
		sScanInfo = String.format(sScanInfo, conversations,calls);
		header_name_TextView.setText(sScanInfo);
		header_count_TextView.setVisibility(View.GONE);
	}
	
	private void getCallLogList()
	{
		callLogContent = new CallLogContent(this);
		// This is the only place callLogContent is assigned. It runs on the worker thread, or in
		// onActivityResult when a result comes before the first load. Deleting needs it.
		callLogContent.initCallLogConent(callLogCategoryList);
	}
	
	private void initCallLogList()
	{
		if(initCallLogListThread == null)
		{
			initCallLogListThread = new InitCallLogListThread();
			initCallLogListThread.start();
		}
	}
	
	public class InitCallLogListThread extends Thread
	{
		@Override
		public void run() 
		{
            try 
            {
                getCallLogList();
            } 
            catch (Exception e) 
            {
                // The refresh is still posted after a failure, so the thread reference is cleared
                // and the screen updates.
                e.printStackTrace();
            }
            handler.obtainMessage(HANDLER_REFRESH).sendToTarget();
		}
	}
	
	private boolean deleteCallLogInfo(CallLogInformation callLogInfo)
	{
		boolean success = true;
		
		// Looks the entry up by number so that the object removed from the list and reported back
		// is the one held by callLogContent, not the one passed in.
		CallLogInformation curCallLogInfo = callLogContent.getCallLogCategoryInfo(callLogInfo.getNumber());
		int rows = callLogContent.deleteCallLogCategoryInfo(curCallLogInfo);
		// Nothing changes unless the delete affected at least one row; the method returns true
		// only then.
		if(rows > 0)
		{
			callLogCategoryList.remove(curCallLogInfo);
			if(callLogListAdapter != null)
			{
				callLogListAdapter.notifyDataSetChanged();
			}
			// For example, with calls 10 and conversations 3, deleting an entry whose count is 4
			// leaves calls 6 and conversations 2. Both are clamped at zero.
			calls = calls - curCallLogInfo.getCount();
			if(calls < 0)
			{
				calls = 0;
			}
			conversations = conversations - 1;
			if(conversations < 0)
			{
				conversations = 0;
			}
			initData(true);
			
			deleteCallLogCategoryList.add(curCallLogInfo);
		}
		return rows > 0 ? success:false;
	}
	
    private void delete()
    {
    	ArrayList<CallLogInformation> callLogInfoList = callLogContent.getCallLogCategoryList();
    	// Walks from the last index down. If deleting an entry shrinks this same list, the indices
    	// still to visit stay valid.
    	for(int i = callLogInfoList.size()-1; i>=0; i--)
    	{
        	CallLogInformation callLogInfo = callLogInfoList.get(i);
        	if(callLogInfo.isState())
        	{
            	deleteCallLogInfo(callLogInfo);
        	}
    	}
    }
    
	public class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The position indexes callLogCategoryList directly, matching the list the adapter was
			// built from.
			CallLogInformation callLogInfo = callLogCategoryList.get(position);
			// Entries without a number are not opened, since deletion finds entries by number.
			if(callLogInfo != null && !TextUtils.isEmpty(callLogInfo.getNumber()))
			{
				Intent intent = new Intent();  
				intent.setClass(CallLogActivity.this,CallLogDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("callLogInfo",callLogInfo);
				bundle.putString("Name", callLogInfo.getName());
				bundle.putString("Number", callLogInfo.getNumber());
				bundle.putString("Date", callLogInfo.getDate());
				intent.putExtras(bundle);
				startActivityForResult(intent,REQUEST_CALL_LOG_DETAILS);
			}
		}
	}
	
    /**
     * 清理按钮的事件监听
     */
    public class MyCleanOnClickListener implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			// The action depends on the current label that initData set: back when the list is
			// empty, clean otherwise.
			if(clean_Button.getText().equals(getString(R.string.btn_back)))
			{
				customFinish();
			}
			else if(clean_Button.getText().equals(getString(R.string.btn_clean)))
			{
				delete();
			}
		}
    } 
    
	/**
	 * 选择所有的事件监听
	 */
    public class MySelectAllOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		{
			// Changing select-all marks or unmarks every entry, and delete() then acts on the
			// marked ones. The list is the one the load hands to callLogContent, so a tick restored
			// before the load marks the entries it will show.
			for(CallLogInformation callLogInfo:callLogCategoryList)
			{
				callLogInfo.setState(isChecked);
			}
			if(callLogListAdapter != null)
			{
				callLogListAdapter.notifyDataSetChanged();
			}
		}
    }
    
    @Override
    public void onBackPressed() 
    {
		// Sets the same result as customFinish before the default back handling finishes the
		// activity.
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteCallLogCategoryList",deleteCallLogCategoryList);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK,backIntent);
    	super.onBackPressed();
    }
}
