package com.valvatro.call.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.share.utils.Constants_WeChat;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a share: WeChat starts this screen (package.wxapi.WXEntryActivity) when the
 * user comes back. A successful share is told to RecommendActivity (com.elrara.call.wx.share),
 * which claims the share bonus.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants_WeChat.APP_ID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.debug(TAG, "[onResp] errCode " + resp.errCode);
		if (resp.errCode == 0) {
			sendBroadcast(new Intent("com.elrara.call.wx.share"));
		}
		finish();
	}
}
