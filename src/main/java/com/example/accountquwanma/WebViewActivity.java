/*
 * Sets up a titled bar whose back button closes the screen, then loads the "url" extra into the
 * layout's WebView, once, in onCreate. Nothing here changes the WebView's settings or reloads the
 * page later.
 */
package com.example.accountquwanma;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.accountquwanma.utils.TitleBarControl;

/**
 * Shows the page of the "url" extra (a banner's link) inside the app.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		TitleBarControl.init(this, "详情", "", true, true, false);
		TitleBarControl.getBack().setOnClickListener(this);
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
