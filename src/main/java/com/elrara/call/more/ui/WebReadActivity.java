package com.elrara.call.more.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrara.call.ui.R;

/**
 * Shows a web page: the extra "content" is its url and "title" the screen's title.
 */
public class WebReadActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchinforead);
		mWebView = (WebView) findViewById(R.id.webView);
		// Links open inside this screen rather than in a browser; pages (games, shop) run scripts.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
