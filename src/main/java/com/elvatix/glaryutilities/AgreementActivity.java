package com.elvatix.glaryutilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the privacy agreement, a page among the app's assets; tapping the title closes it.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		WebView agreementWebView = (WebView) findViewById(R.id.agreement_webview);
		agreementWebView.loadUrl("file:///android_asset/agreement.html");

		findViewById(R.id.agreement_title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
