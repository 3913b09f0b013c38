/*
 * Shows one news item: its title goes in the header, and its HTML content is loaded into a WebView
 * with a style prefix that limits images to the page width. The item must arrive as a serialized
 * "newlist" extra; getTitle is called on it directly.
 */
package com.elrara.call.search.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.ui.R;

public class SearchInfoReadActivity extends BaseActivity {

	/**
	 * Put before every item's content so that wide images shrink to fit.
	 */
	public static final String prix = "<style type=\"\"text/css\"\">img{max-width:100%;}</style> ";
	private WebView mWebView = null;
	private NewInfoModel.NewList mNewList;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchinforead);
		mNewList = (NewInfoModel.NewList) getIntent().getSerializableExtra(
				"newlist");
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("UTF -8");
		title = (TextView) findViewById(R.id.title);
		title.setText(mNewList.getTitle());
		// The page loads from a posted message, so it runs after onCreate returns.
		loadHandler.sendEmptyMessage(0);

	}

	private Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// loadData reads the data as URL-encoded, so a literal '%' or '#' must be escaped.
				mWebView.loadData((prix + mNewList.getContent()).replace("%", "%25").replace("#", "%23"),
						"text/html; charset=UTF-8", null);
				break;
			}
		};
	};

	public void back(View v) {
		finish();
	}
}
