/*
 * Displays a message's title in a TextView and its HTML content in a WebView, both taken from the
 * launching Intent. The load is posted to a Handler from onCreate. Messages of type 10 are then
 * marked read in MsgDBImpl for the Intent's account, after which MessageLogic is handed a new
 * NotifyInfoModel.
 */
package com.elrara.call.more.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.contact.logic.MessageLogic;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.server.model.NotifyInfoModel;
import com.elrara.call.ui.R;

/**
 * 信息阅读界面
 * 
 */
public class InfoReadActivity extends BaseActivity {

	private WebView mWebView = null;

	private String content, titleStr;

	private TextView title;

	/**
	 * Prepended to the content so that images inside it are limited to the WebView's width.
	 */
	private String prix = "<style type=\"\"text/css\"\">img{max-width:100%;}</style> ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchinforead);

		titleStr = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		// Defaults to -1 when no type extra is given, which skips the read-marking step.
		msgType = getIntent().getIntExtra("type", -1);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		title = (TextView) findViewById(R.id.title);
		title.setText(titleStr);
		// Posting the load makes it run after onCreate returns, on the looper of the thread that
		// created loadHandler, rather than inline.
		loadHandler.sendEmptyMessage(0);
	}

	private int msgType;

	private Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// loadData reads the data as URL-encoded, so a literal '%' or '#' must be escaped.
				mWebView.loadData((prix + content).replace("%", "%25").replace("#", "%23"),
						"text/html; charset=UTF-8", null);
				// 类型为 10 的消息在显示后标记为已读
				if(msgType == 10){
					MsgDBImpl db = MsgDBImpl.getInstance(getApplicationContext());
                   db.updateMsgReadStatus(getIntent().getStringExtra("account"));
                   MessageLogic.getInstance().handleMessageInter(new NotifyInfoModel());
				}
				break;
			}

		};
	};

	
	
	public void back(View v) {
		finish();
	}

}
