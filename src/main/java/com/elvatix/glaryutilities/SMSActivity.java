/*
 * Shows a list of SMS conversations handed in by the launching screen. The user can tick and
 * delete whole conversations, or open one in SMSCategoryActivity to delete single messages. Each
 * onResume starts a worker thread that builds smsContent from the intent's two lists and then
 * posts HANDLER_REFRESH. The handler for that message binds the adapter on the main thread and
 * refreshes the header. Deletions made here and deletions reported back by the child screen both
 * lower the conversations and messages counts and drop the entry from smsCategoryList. They also
 * collect the entry in deleteSMSInfoList, which is returned to the caller when this screen closes.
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

import com.elvatix.adapter.SMSListAdapter;
import com.elvatix.bean.SMSInformation;
import com.elvatix.content.SMSContent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SMSActivity extends Activity
{
	private TextView title_TextView, header_name_TextView, header_count_TextView, result_TextView;
	private Button clean_Button;
	private LinearLayout data_LinearLayout, finish_LinearLayout;
	private ListView sms_ListView;
	private CheckBox selectall_CheckBox;
	private SMSListAdapter smsListAdapter;
	private InitSMSListThread initSMSListThread;
	private RelativeLayout selectall_RelativeLayout;
	/**
	 * HANDLER_REFRESH and REQUEST_SMS share the value 1 without clashing: one is a Message.what
	 * code and the other a request code for startActivityForResult.
	 */
	private static final int HANDLER_REFRESH = 1;
	private static final int REQUEST_SMS = 1;
	// 会话数量
	private int conversations = 0;
	// 短信数量
	private int messages = 0;
	/**
	 * Conversation entries shown in the list; the adapter is built over this same list, so
	 * removing an entry and calling notifyDataSetChanged updates the rows.
	 */
	private ArrayList<SMSInformation> smsCategoryList;
	/**
	 * Every message passed in the intent; it is handed to smsContent and pruned when the child
	 * screen reports deleted messages, so the next load leaves them out.
	 */
	private ArrayList<SMSInformation> smsInfoList;
	private SMSContent smsContent;
	/**
	 * Conversations deleted or shrunk during this visit, returned to the caller under the key
	 * deleteSMSInfoList.
	 */
	private ArrayList<SMSInformation> deleteSMSInfoList;

	/**
	 * Created on the main thread with the activity, so handleMessage runs there; the worker thread
	 * only posts HANDLER_REFRESH, and all view work stays on this side.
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
				// Clearing the reference lets the next initSMSList call start a fresh load.
				initSMSListThread = null;
				if (smsCategoryList != null)
				{
					// A new adapter is bound after every load, over the same smsCategoryList.
					smsListAdapter = new SMSListAdapter(SMSActivity.this, smsCategoryList);
					sms_ListView.setAdapter(smsListAdapter);
				}
				// With state true, a list that is now empty switches the screen to the finished
				// panel.
				initData(true);
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_manager);
		deleteSMSInfoList = new ArrayList<SMSInformation>();
		// Without extras the counts stay 0 and both lists stay null, and the handler then binds no
		// adapter.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			conversations = bundle.getInt("conversations");
			messages = bundle.getInt("messages");
			smsCategoryList = bundle.getParcelableArrayList("smsCategoryList");
			smsInfoList = bundle.getParcelableArrayList("smsInfoList");
		}
		initView();
		initLanguage();
		// Before the first load the adapter is null, so this only sets the header text.
		initData(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on first show and again after each return from SMSCategoryActivity;
		// onActivityResult has already pruned the lists by then, so the load reflects those
		// deletions.
		initSMSList();
	}

	private void initView()
	{
		sms_ListView = (ListView) findViewById(R.id.sms_data_list_lv);
		sms_ListView.setOnItemClickListener(new MySMSOnItemClickListener());
		title_TextView = (TextView) findViewById(R.id.sms_title_tv);
		header_name_TextView = (TextView) findViewById(R.id.header_name_tv);
		header_count_TextView = (TextView) findViewById(R.id.header_count_tv);
		clean_Button = (Button) findViewById(R.id.delete_btn);
		clean_Button.setOnClickListener(new MySMSCleanOnClickListener());
		title_TextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customFinish();
			}

		});
		data_LinearLayout = (LinearLayout) findViewById(R.id.data_linearlayout);
		finish_LinearLayout = (LinearLayout) findViewById(R.id.finish_linearlayout);
		result_TextView = (TextView) findViewById(R.id.show_result_tv);
		selectall_CheckBox = (CheckBox) findViewById(R.id.sellectall_ckb);
		selectall_CheckBox.setOnCheckedChangeListener(new MySMSSelectAllOnCheckedChangeListener());
		selectall_RelativeLayout = (RelativeLayout) findViewById(R.id.select_all_layout);
	}

	private void initLanguage()
	{
		title_TextView.setText(getString(R.string.sms));
		header_name_TextView.setText(getString(R.string.sms));
		// 计数置零
		header_count_TextView.setText("0");
		clean_Button.setText(getString(R.string.btn_clean));
		result_TextView.setText(getString(R.string.clean_success));
	}

	/**
	 * The button and select-all row follow the adapter's row count: rows present show the clean
	 * button and select-all, while no rows show a back button. With no rows and state true, the
	 * data panel is also swapped for the finish panel. The count text is then hidden, and the
	 * header shows sms_group_info formatted with the counts, for example 3 conversations and 42
	 * messages.
	 */
	private void initData(boolean state)
	{
		if (smsListAdapter != null)
		{
			header_count_TextView.setText(String.valueOf(smsListAdapter.getCount()));
			if (smsListAdapter.getCount() > 0)
			{
				clean_Button.setText(getString(R.string.btn_clean));
				selectall_RelativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				// The button's label doubles as its mode: MySMSCleanOnClickListener compares this
				// text to choose between finishing and deleting.
				clean_Button.setText(getString(R.string.btn_back));
				selectall_RelativeLayout.setVisibility(View.GONE);
				if (state)
				{
					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		String sScanInfo = getString(R.string.sms_group_info);
		sScanInfo = String.format(sScanInfo, conversations, messages);
		header_name_TextView.setText(sScanInfo);
		header_count_TextView.setVisibility(View.GONE);
	}

	/**
	 * Runs on the worker thread, or in onActivityResult when a result comes before the first load,
	 * and builds smsContent from the two lists passed in the intent.
	 */
	private void initSMSContent()
	{
		smsContent = new SMSContent(this, 0);
		smsContent.initSMSConent(smsCategoryList, smsInfoList);
	}

	/**
	 * Guards against overlapping loads: while a thread runs, the field is non-null, and only the
	 * handler resets it once the load ends.
	 */
	private void initSMSList()
	{
		if (initSMSListThread == null)
		{
			initSMSListThread = new InitSMSListThread();
			initSMSListThread.start();
		}
	}

	public class InitSMSListThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				initSMSContent();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Posted even if building smsContent threw, so initSMSListThread is still reset and
			// the view still refreshed.
			handler.obtainMessage(HANDLER_REFRESH).sendToTarget();
		}
	}

	/**
	 * Finds smsContent's own entry for the given conversation and deletes it. Only when rows were
	 * removed is the entry recorded, dropped from the list and subtracted from the counts. Returns
	 * whether any rows went.
	 */
	private boolean deleteSMSInfo(SMSInformation smsInfo)
	{
		int deletedRows = 0;
		if (smsContent != null)
		{
			SMSInformation smsInformation = smsContent.getSmsCategoryInfo(smsInfo);
			deletedRows = smsContent.deleteSMSCategoryInfo(smsInformation);
			if (deletedRows > 0)
			{
				deleteSMSInfoList.add(smsInformation);
				smsCategoryList.remove(smsInformation);
				smsListAdapter.notifyDataSetChanged();
				// Counts are clamped at zero; for example, 5 messages minus a conversation of 8
				// gives 0, not -3.
				messages -= smsInformation.getCount();
				if (messages < 0)
				{
					messages = 0;
				}
				conversations--;
				if (conversations < 0)
				{
					conversations = 0;
				}
				initData(true);
			}
		}
		return deletedRows > 0;
	}

	/**
	 * Walks from the last index down, so an entry removed during deleteSMSInfo lies behind the
	 * cursor and cannot shift the ones still to visit. Only entries whose state is true are
	 * deleted.
	 */
	private void delete()
	{
		ArrayList<SMSInformation> categoryList = null;
		if (smsContent != null)
		{
			categoryList = smsContent.getSMSCategoryList();
		}
		if (categoryList != null)
		{
			for (int i = categoryList.size() - 1; i >= 0; i--)
			{
				SMSInformation smsInfo = categoryList.get(i);
				if (smsInfo.isState())
				{
					deleteSMSInfo(smsInfo);
				}
			}
		}
	}

	/**
	 * Gives the same result as onBackPressed, so the caller learns of deletions whether the user
	 * leaves by the title or by the back key.
	 */
	private void customFinish()
	{
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteSMSInfoList", deleteSMSInfoList);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK, backIntent);
		finish();
	}

	public class MySMSCleanOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Dispatches on the label that initData last set on the button.
			if (clean_Button.getText().equals(getString(R.string.btn_back)))
			{
				customFinish();
			}
			else if (clean_Button.getText().equals(getString(R.string.btn_clean)))
			{
				delete();
				// Reloads smsContent after the deletions; the call does nothing if a load is still
				// running.
				initSMSList();
			}
		}
	}

	public class MySMSOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position is mapped through smsContent, so rows must line up with its category
			// list; entries without a thread ID open nothing.
			SMSInformation smsInfo = smsContent.getSmsCategoryInfo(position);
			if (smsInfo != null)
			{
				if (!TextUtils.isEmpty(smsInfo.getThreadID()))
				{
					Intent intent = new Intent();
					intent.setClass(SMSActivity.this, SMSCategoryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("DisplayName", smsInfo.getDisplayName());
					bundle.putString("PhoneNumber", smsInfo.getPhoneNumber());
					// Only this conversation's messages, looked up by thread ID, are passed to the
					// child screen.
					ArrayList<SMSInformation> smsInformations = smsContent.getSmsInfoList(smsInfo.getThreadID());
					bundle.putParcelableArrayList("smsInformations", smsInformations);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_SMS);
				}
			}
		}
	}

	public class MySMSSelectAllOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Marks every conversation. delete() later picks the entries whose state is true. The
			// list is the one the load hands to smsContent, so a tick restored before the load counts.
			for (SMSInformation smsInfo : smsCategoryList)
			{
				smsInfo.setState(isChecked);
			}
			if (smsListAdapter != null)
			{
				smsListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * setResult has to come before super.onBackPressed, which finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteSMSInfoList", deleteSMSInfoList);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK, backIntent);
		super.onBackPressed();
	}

	/**
	 * Applies the messages the child screen deleted, which all belong to the one conversation it
	 * was opened on, so the first one identifies it. If the conversation's count is at or below
	 * the number deleted, it is removed as in deleteSMSInfo; otherwise its count is lowered. For
	 * example, a conversation of 5 with 2 deleted becomes 3 and messages drops by 2, while with 5
	 * deleted it disappears and conversations drops by 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SMS)
		{
			if (resultCode == RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				if (bundle != null)
				{
					ArrayList<SMSInformation> deleteSMSInfos = bundle.getParcelableArrayList("deleteSMSInfos");
					if (deleteSMSInfos != null && deleteSMSInfos.size() > 0)
					{
						// Rebuilt while the child screen was open, the result comes before onResume's
						// load.
						if (smsContent == null)
						{
							initSMSContent();
						}
						for (SMSInformation deleted : deleteSMSInfos)
						{
							// Removes smsContent's matching entry from smsInfoList, so the load in
							// onResume no longer includes these messages.
							smsInfoList.remove(smsContent.getSmsInfo(deleted));
						}
						SMSInformation smsInformation = smsContent.getSmsCategoryInfo(deleteSMSInfos.get(0));
						if (smsInformation.getCount() <= deleteSMSInfos.size())
						{
							deleteSMSInfoList.add(smsInformation);
							smsCategoryList.remove(smsInformation);
							messages -= smsInformation.getCount();
							if (messages < 0)
							{
								messages = 0;
							}
							conversations--;
							if (conversations < 0)
							{
								conversations = 0;
							}
							initData(true);
						}
						else
						{
							smsInformation.setCount(smsInformation.getCount() - deleteSMSInfos.size());
							messages -= deleteSMSInfos.size();
							if (messages < 0)
							{
								messages = 0;
							}
							// A conversation that only shrank is still reported to the caller,
							// carrying its lowered count.
							deleteSMSInfoList.add(smsInformation);
						}
						if (smsListAdapter != null)
						{
							smsListAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
