package com.elrara.call.share.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.elrara.call.ui.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Shares a text (and a picture) to Sina Weibo through the Weibo client; the result comes back
 * to the sharing screen's onNewIntent and is handed to handleWeiboResponse.
 */
public class ShareSinaWeibo {

	private static ShareSinaWeibo shareSinaWeibo = null;

	private IWeiboShareAPI mWeiboShareAPI;

	public static ShareSinaWeibo getInstance() {
		if (shareSinaWeibo == null) {
			shareSinaWeibo = new ShareSinaWeibo();
		}
		return shareSinaWeibo;
	}

	public void share(Context context, String text, Bitmap bitmap) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, SinaWeiboConstants.APP_KEY);
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(context, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_LONG).show();
			return;
		}
		mWeiboShareAPI.registerApp();
		WeiboMultiMessage message = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = text;
		message.textObject = textObject;
		if (bitmap != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			message.imageObject = imageObject;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		mWeiboShareAPI.sendRequest(request);
	}

	/** The Weibo client's answer to the last share. */
	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, response);
		}
	}

	/**
	 * A sign-on result for the share. The Weibo client signs in itself when it shares, so this
	 * share starts no sign-on of its own and has nothing to hand on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
