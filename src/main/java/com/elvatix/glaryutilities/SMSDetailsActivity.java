/*
 * Shows one message's sender, receiver, number, time and body, and lets the user confirm its
 * deletion or cancel. The clean button returns RESULT_OK with the same message, so
 * SMSCategoryActivity deletes it. The cancel button finishes without setting a result, which the
 * caller ignores.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvatix.bean.SMSInformation;
import com.elvatix.content.PhoneContent;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class SMSDetailsActivity extends Activity
{
	private TextView title_TextView, content_TextView;
	private Button clean_Button, cancel_Button;
	private SMSInformation smsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			smsInfo = bundle.getParcelable("smsInfo");
		}
		initView();
	}

	private void initView()
	{
		title_TextView = (TextView) findViewById(R.id.details_tv_title);
		content_TextView = (TextView) findViewById(R.id.details_tv_content);
		clean_Button = (Button) findViewById(R.id.details_btn_clean);
		cancel_Button = (Button) findViewById(R.id.details_btn_cancel);
		title_TextView.setText(getString(R.string.file_info_title));
		if (smsInfo != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// getDate holds milliseconds since the epoch as text; it is parsed to a Date, which
			// SimpleDateFormat renders in the device's time zone.
			Long longDate = Long.parseLong(smsInfo.getDate());
			Date date = new Date(longDate);
			String sDate = sdf.format(date);
			String sFrom, sTo;
			// Type "1" is shown as received: the contact is the sender and "I" the receiver. Any
			// other type is shown as sent, to the phone book's name for its number, else the number
			// (its display name is "I").
			if (smsInfo.getType().equals("1"))
			{
				sFrom = smsInfo.getDisplayName();
				sTo = getString(R.string.I);
			}
			else
			{
				sFrom = getString(R.string.I);
				PhoneContent phoneContent = new PhoneContent(this);
				// The phone book is loaded only for messages shown as sent, to resolve the
				// receiver's name.
				phoneContent.initPhoneInfoList();
				sTo = phoneContent.getDisplayName(smsInfo.getPhoneNumber());
			}
			String sContent = getString(R.string.sms_item_detail);
			sContent = String.format(sContent, sFrom, sTo, smsInfo.getPhoneNumber(), sDate, smsInfo.getSmsbody());
			// sms_item_detail is parsed as HTML, so its markup formats the five fields filled in
			// above.
			content_TextView.setText(Html.fromHtml(sContent));
		}
		clean_Button.setText(getString(R.string.btn_clean));
		cancel_Button.setText(getString(R.string.btn_cancel));
		clean_Button.setOnClickListener(new MyButtonOnClickListener(0));
		cancel_Button.setOnClickListener(new MyButtonOnClickListener(1));
	}

	// index selects the action: 0 confirms the deletion and 1 cancels; any other value does
	// nothing.
	public class MyButtonOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyButtonOnClickListener(int index)
		{
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			switch (index)
			{
			case 0:
			{
				Intent backIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("smsInfo", smsInfo);
				backIntent.putExtras(bundle);
				// The only path that returns RESULT_OK; the caller deletes the message when it
				// receives it.
				setResult(RESULT_OK, backIntent);
				finish();
			}
				break;
			case 1:
			{
				finish();
			}
				break;

			default:
				break;
			}
		}
	}
}
