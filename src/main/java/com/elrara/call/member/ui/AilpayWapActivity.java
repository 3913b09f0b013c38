/*
 * Opens a pay page in a WebView with JavaScript on: the "url" extra if given, or else a URL built
 * from the server's base, the stored account and agent, and the "money" extra. Links followed
 * inside the page load in the same view, and back closes the screen.
 */
package com.elrara.call.member.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.task.Constants;
import com.elrara.call.ui.R;

/**
 * 支付宝网页支付: shows the server's Alipay pay page ("url"), or, given only an amount
 * ("money"), the page for that amount.
 */
public class AilpayWapActivity extends BaseActivity {
	private static final String TAG = "AilpayWapActivity";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		String url = getIntent().getStringExtra("url");
		// An empty or missing url takes this path; a missing money extra becomes 0, and the amount
		// is appended as a float, so 30 gives money=30.0.
		if (TextUtils.isEmpty(url)) {
			url = Constants.getBaseUrl(this) + "/pay/alipayWeb.action?account="
					+ DomicallPreference.getNum(this) + "&agent=" + DomicallPreference.getAgent(this)
					+ "&money=" + getIntent().getFloatExtra("money", 0);
		}
		LogUtils.debug(TAG, "[onCreate] " + url);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 支付页内的跳转留在本页
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps the navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}

	public void back(View v) {
		finish();
	}
}
