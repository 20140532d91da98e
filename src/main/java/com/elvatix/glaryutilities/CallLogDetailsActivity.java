/*
 * Shows one call-log entry from the intent as formatted text and offers clean and cancel buttons.
 * Clean returns the entry to the caller with RESULT_OK, which CallLogActivity treats as a request
 * to delete it. Cancel just finishes.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvatix.bean.CallLogInformation;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CallLogDetailsActivity extends Activity
{
	private CallLogInformation callLogInfo;
	
	private TextView title_TextView;
	private TextView content_TextView;
	private Button clean_Button;
	private Button cancel_Button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_details);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// callLogInfo stays null when there are no extras; initView then skips the content
			// text.
			callLogInfo = bundle.getParcelable("callLogInfo");
		}
		initView();
	}

	private void initView() 
	{
		title_TextView = (TextView) this.findViewById(R.id.details_tv_title);
		content_TextView = (TextView) this.findViewById(R.id.details_tv_content);
		clean_Button = (Button) this.findViewById(R.id.details_btn_clean);
		cancel_Button = (Button) this.findViewById(R.id.details_btn_cancel);
		
		title_TextView.setText(getString(R.string.file_info_title)); 	
		if(callLogInfo != null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // The date string is parsed as epoch milliseconds and shown as, for example, 2-digit
	        // month and 24-hour time. A non-numeric value throws here.
	        Date date = new Date(Long.parseLong(callLogInfo.getDate()));
	        String sDate = sdf.format(date);
	        String sFrom = callLogInfo.getName();
	        if(TextUtils.isEmpty(sFrom))
	        {
	        	// An empty name is replaced by the nameless label so the format still fills all
	        	// three slots.
	        	sFrom = getString(R.string.nameless);
	        }
			String sContent = getString(R.string.call_log_detail);
			sContent = String.format(sContent,sFrom,callLogInfo.getNumber(),sDate );
			// Rendered through Html.fromHtml so any markup in the format string is applied.
			content_TextView.setText(Html.fromHtml(sContent));
		}
		clean_Button.setText(getString(R.string.btn_clean));
		cancel_Button.setText(getString(R.string.btn_cancel));
		
		clean_Button.setOnClickListener(new MyButtonOnClickListener(0));
		cancel_Button.setOnClickListener(new MyButtonOnClickListener(1));
	}
	
	public class MyButtonOnClickListener implements View.OnClickListener
	{
		
		/**
		 * 0 selects clean, 1 selects cancel; other values do nothing.
		 */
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
				bundle.putParcelable("callLogInfo",callLogInfo);
				backIntent.putExtras(bundle);
				setResult(RESULT_OK,backIntent);
				finish();
			}
				break;
			case 1: 
				// No result is set, so the caller gets the default RESULT_CANCELED and deletes
				// nothing.
				finish();
				break;
			default: 
				break;
			}
		}
	}
}
