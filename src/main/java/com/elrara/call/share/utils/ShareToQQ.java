/*
 * Shares a titled link with one picture to QQ Zone through a single Tencent instance. Success goes
 * to a ShareComplete and failure to a toast. getInstance must be called with the current Activity
 * before each share, because share2QQZoneByLImg runs on the screen it last saw.
 */
package com.elrara.call.share.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.elrara.call.share.ShareComplete;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shares a link with a picture to QQ Zone through the QQ connect SDK.
 */
public class ShareToQQ {

	/** The app's QQ connect id. */
	public static String APP_ID = "";

	private static ShareToQQ shareToQQ = null;

	private Context context;

	/**
	 * Held weakly so the singleton does not keep a closed screen alive; every getInstance call
	 * replaces it.
	 */
	private WeakReference<Context> screen;

	private Tencent mTencent;

	private ShareToQQ(Context context) {
		this.context = context.getApplicationContext();
		// Created only once, on the first getInstance, so APP_ID must be set before that call;
		// later changes to APP_ID have no effect.
		mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	/** The share runs on the screen last given here. */
	public static ShareToQQ getInstance(Context context) {
		if (shareToQQ == null) {
			shareToQQ = new ShareToQQ(context);
		}
		shareToQQ.screen = new WeakReference<Context>(context);
		return shareToQQ;
	}

	/**
	 * 分享到QQ空间 (图文): shareComplete is told once QQ reports the share made.
	 */
	public void share2QQZoneByLImg(String title, String summary, String imgPath, String url,
			final ShareComplete shareComplete) {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		ArrayList<String> images = new ArrayList<String>();
		images.add(imgPath);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		// The stored screen is cast to Activity, so getInstance must have been given an Activity.
		mTencent.shareToQzone((Activity) screen.get(), params, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				if (shareComplete != null) {
					shareComplete.shareComplete();
				}
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(context, "分享失败: " + error.errorMessage, Toast.LENGTH_SHORT).show();
			}

			// A cancel shows nothing and does not call shareComplete.
			@Override
			public void onCancel() {
			}
		});
	}
}
