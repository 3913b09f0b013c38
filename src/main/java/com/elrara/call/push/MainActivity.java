/*
 * Shows the activity_main layout and starts the JPush SDK with the application context; push loads
 * a fixed test URL into the layout's WebView.
 */
package com.elrara.call.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.cyrifen.call.R;

public class MainActivity extends Activity {
	private WebView mWebView;
	private static final String push_url = "http:203.0.113.10:8080/web-im/external/testPush.action";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mWebView=(WebView)findViewById(R.id.webview);
		init();
	}

	private void init(){
		JPushInterface.init(getApplicationContext());
	}
	
	public void push(View v){
		
		// mWebView is assigned in onCreate, so push relies on onCreate having run first.
		mWebView.loadUrl(push_url);
	}
}
