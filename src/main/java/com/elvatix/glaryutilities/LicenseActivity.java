/*
 * Shows a license page loaded from a bundled HTML asset and lets the user open the agreement
 * screen, toggle a join preference and accept the license. The settings object is created and
 * initialized in onCreate before initView, because the check box reads its starting state from it.
 * Each change is written through to the settings. Accepting records the license state and returns
 * RESULT_OK. Pressing back returns the same result code without recording acceptance.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;

@SuppressLint("ShowToast")
public class LicenseActivity extends Activity {

	private Button licenseButton;
	private TextView joinTextView;
	private CheckBox joinCheckBox;
	private WebView licenseWebView;
	private SettingsContent settingsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		
		// Must run before initView, since the check box is set from the stored join state there.
		settingsContent = new SettingsContent(this);
		settingsContent.initSettingsContent();
		
		initView();
	}

	private void initView() {
		licenseWebView = (WebView) findViewById(R.id.wv_license);
		licenseWebView.setHorizontalScrollBarEnabled(false);
		licenseWebView.loadUrl("file:///android_asset/gsmlicense.html");
		licenseWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only this custom-scheme link is intercepted: returning true stops the WebView
				// from loading it and opens the agreement screen instead, while any other URL
				// returns false so the WebView loads it itself.
				if ("glaryutilities://privacepolicy".equals(url)) {
					Intent intent = new Intent();
					intent.setClass(LicenseActivity.this, AgreementActivity.class);
					startActivity(intent);
					return true;
				}

				return false;
			}

		});
		
		joinTextView = (TextView)findViewById(R.id.tv_join_us);
		// The underline makes the text look like a link; it leads to the same agreement screen as
		// the in-page link.
		joinTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		joinTextView.getPaint().setAntiAlias(true);
		joinTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LicenseActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});
		
		joinCheckBox = (CheckBox)findViewById(R.id.cb_accept);
		if(settingsContent!=null){
			joinCheckBox.setChecked(settingsContent.isJoinState());
		}
		
		joinCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settingsContent!=null){
					// Stores the new checked state, then reads it back so the box always shows
					// what the settings actually hold.
					settingsContent.editJoinState(joinCheckBox.isChecked());
					joinCheckBox.setChecked(settingsContent.isJoinState());
				}
			}
		});
		
		licenseButton = (Button)findViewById(R.id.bt_accept);
		licenseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settingsContent!=null){
					// Only this path records acceptance; leaving by back press returns RESULT_OK
					// too, so a caller must check the stored license state rather than the result
					// code.
					settingsContent.editLicenseState(true);
				}
				
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, null);
		finish();
		super.onBackPressed();
	}
}
