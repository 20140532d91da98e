/*
 * Lists the messages of one conversation, passed in by SMSActivity. The user can delete ticked
 * messages, or open one in SMSDetailsActivity and confirm its deletion there. As in SMSActivity,
 * onResume starts a worker thread that builds smsContent from smsInformations and then posts
 * HANDLER_REFRESH, whose handler binds the adapter on the main thread. Each deleted message is
 * removed from smsInformations and gathered in deleteSMSInfos. That list is returned as the
 * RESULT_OK result when the screen closes by the title, the back key or the back-labelled button.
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
public class SMSCategoryActivity extends Activity
{
	private TextView title_TextView, header_name_TextView, header_count_TextView, result_TextView;
	private Button clean_Button;
	private LinearLayout data_LinearLayout, finish_LinearLayout;
	private ListView sms_ListView;
	private CheckBox selectall_CheckBox;
	private SMSListAdapter smsListAdapter;
	private InitSMSListThread initSMSListThread;
	private RelativeLayout selectall_RelativeLayout;
	private static final int HANDLER_REFRESH = 1;
	/**
	 * Request code for the details screen; it is a separate number space from the Message code
	 * HANDLER_REFRESH.
	 */
	private static final int REQUEST_SMS_DETAILS = 1;
	/**
	 * The conversation's messages; the adapter is built over this list, so removals show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<SMSInformation> smsInformations;
	private SMSContent smsContent;
	/**
	 * Messages deleted during this visit; SMSActivity reads its size and takes its first entry to
	 * find the conversation.
	 */
	private ArrayList<SMSInformation> deleteSMSInfos;
	/**
	 * Start empty, but the extras replace them and can set them to null when a key is absent;
	 * initLanguage copes through TextUtils.isEmpty.
	 */
	private String sDisplayName = "";
	private String sPhoneNumber = "";

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLER_REFRESH:
			{
				// Reset so the next onResume can start another load.
				initSMSListThread = null;
				if (smsInformations != null)
				{
					smsListAdapter = new SMSListAdapter(SMSCategoryActivity.this, smsInformations);
					sms_ListView.setAdapter(smsListAdapter);
				}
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
		deleteSMSInfos = new ArrayList<SMSInformation>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			smsInformations = bundle.getParcelableArrayList("smsInformations");
			sDisplayName = bundle.getString("DisplayName");
			sPhoneNumber = bundle.getString("PhoneNumber");
		}
		initView();
		initLanguage();
		initData(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initSMSList();
	}

	/**
	 * The details screen returns RESULT_OK only from its clean button, carrying the message it
	 * showed. That message is matched to smsContent's entry and deleted through deleteSMSInfo; a
	 * cancel gives no RESULT_OK and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SMS_DETAILS)
		{
			if (resultCode == RESULT_OK)
			{
				SMSInformation smsInfo = data.getExtras().getParcelable("smsInfo");
				// Rebuilt while the details screen was open, the result comes before onResume's load.
				if (smsContent == null)
				{
					initSMSContent();
				}
				if (smsContent != null)
				{
					SMSInformation smsInformation = smsContent.getSmsInfo(smsInfo);
					if (smsInformation != null)
					{
						deleteSMSInfo(smsInformation);
					}
				}
			}
		}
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
		header_name_TextView.setText(sDisplayName);
		// Falls back to the phone number when the display name is empty or null.
		if (TextUtils.isEmpty(sDisplayName))
		{
			header_name_TextView.setText(sPhoneNumber);
		}
		// 计数置零
		header_count_TextView.setText("0");
		clean_Button.setText(getString(R.string.btn_clean));
		result_TextView.setText(getString(R.string.clean_success));
	}

	/**
	 * Same rules as in SMSActivity, but the header keeps the contact name and the count text stays
	 * visible. With rows the screen shows clean and select-all; with none it shows a back button,
	 * plus the finish panel when state is true.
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
				clean_Button.setText(getString(R.string.btn_back));
				selectall_RelativeLayout.setVisibility(View.GONE);
				if (state)
				{
					data_LinearLayout.setVisibility(View.GONE);
					finish_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initSMSContent()
	{
		smsContent = new SMSContent(this, 0);
		// The single-list overload, fed only this conversation's messages.
		smsContent.initSMSConent(smsInformations);
	}

	private void initSMSList()
	{
		// No second load starts while one runs; the handler clears the field when the load ends.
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
			// Posted even after a failure, so the thread field is reset and the view is still
			// refreshed.
			handler.obtainMessage(HANDLER_REFRESH).sendToTarget();
		}
	}

	/**
	 * Deletes smsContent's entry matching the given message. Only when rows were removed is it
	 * recorded, dropped from the list and the view refreshed. For example, deleting the last
	 * remaining message leaves the adapter empty, and initData(true) then switches to the finish
	 * panel.
	 */
	private boolean deleteSMSInfo(SMSInformation smsInfo)
	{
		int deletedRows = 0;
		if (smsContent != null)
		{
			SMSInformation smsInformation = smsContent.getSmsInfo(smsInfo);
			deletedRows = smsContent.deleteSMSInfo(smsInformation);
			if (deletedRows > 0)
			{
				deleteSMSInfos.add(smsInformation);
				smsInformations.remove(smsInformation);
				if (smsListAdapter != null)
				{
					smsListAdapter.notifyDataSetChanged();
				}
				initData(true);
			}
		}
		return deletedRows > 0;
	}

	private void delete()
	{
		// Iterates from the last index down because deleteSMSInfo may remove from smsInformations
		// during the loop; going upward would skip the entry after each removal.
		for (int i = smsInformations.size() - 1; i >= 0; i--)
		{
			SMSInformation smsInfo = smsInformations.get(i);
			if (smsInfo.isState())
			{
				deleteSMSInfo(smsInfo);
			}
		}
	}

	private void customFinish()
	{
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteSMSInfos", deleteSMSInfos);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK, backIntent);
		finish();
	}

	public class MySMSCleanOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The label set by initData decides the action; unlike SMSActivity, no reload follows
			// a delete.
			if (clean_Button.getText().equals(getString(R.string.btn_back)))
			{
				customFinish();
			}
			else if (clean_Button.getText().equals(getString(R.string.btn_clean)))
			{
				delete();
			}
		}
	}

	public class MySMSOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Reads the row straight from smsInformations, the same list the adapter shows.
			SMSInformation smsInfo = smsInformations.get(position);
			if (smsInfo != null)
			{
				if (!TextUtils.isEmpty(smsInfo.getThreadID()))
				{
					Intent intent = new Intent();
					intent.setClass(SMSCategoryActivity.this, SMSDetailsActivity.class);
					Bundle bundle = new Bundle();
					// Only the tapped message is passed; the details screen hands it back to
					// confirm the deletion.
					bundle.putParcelable("smsInfo", smsInfo);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_SMS_DETAILS);
				}
			}
		}
	}

	public class MySMSSelectAllOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Ticks or unticks every message; delete() later acts only on those whose state is
			// true.
			for (SMSInformation smsInfo : smsInformations)
			{
				smsInfo.setState(isChecked);
			}
			// Null until the load ends, e.g. when a tick is restored before onResume.
			if (smsListAdapter != null)
			{
				smsListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the same result as customFinish; setResult has to come before super.onBackPressed
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		Intent backIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("deleteSMSInfos", deleteSMSInfos);
		backIntent.putExtras(bundle);
		setResult(RESULT_OK, backIntent);
		super.onBackPressed();
	}
}
