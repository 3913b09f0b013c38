/*
 * Shares a recommendation link with title, summary and image through WeChat, WeChat friends, QQ
 * zone and Sina Weibo, then reports each completed share to the server. Each share button records
 * a channel number in type (2, 3, 5, 4). A completed share arrives as a broadcast, a QQ callback,
 * or a Weibo response with errCode 0. Each of these sends a what=0 message to hander, which calls
 * memberShare with that number. If the MemberShareInfoModel reply carries a nonzero othermoney, a
 * reward dialog is shown. The broadcast receiver is registered in onCreate and must be
 * unregistered in onDestroy.
 */
package com.elrara.call.member.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elrara.call.comm.ErrorLogic;
import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.login.ui.WelcomeActivity;
import com.elrara.call.login.widget.MImageView;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MemberShareInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.share.utils.Constants_WeChat;
import com.elrara.call.share.utils.ShareSinaWeibo;
import com.elrara.call.share.utils.ShareToQQ;
import com.elrara.call.share.utils.ShareToWechat;
import com.elrara.call.share.utils.SinaWeiboConstants;
import com.elrara.call.ui.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class RecommendActivity extends BaseActivity implements IWeiboHandler.Response{
	
	private static final String TAG = "RecommendActivity";

	private String summary = "";
	private String url = "";
	private String share_title = "";
	private int type = 0;
	private String imgPath = "";
	private BitmapFactory.Options opts = null;

	/**
	 * Sends type as a string such as "2". hander turns msg.obj into a string either way, so this
	 * works the same as the Integer sent by the QQ callback.
	 */
	private BroadcastReceiver mBReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hander != null) {
				hander.sendMessage(hander.obtainMessage(0, "" + type));
			}
		}
	};
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("hander start.........");
				RequestImpl.memberShare(RecommendActivity.this, mHandler,
						DomicallPreference.getNum(RecommendActivity.this),
						DomicallPreference.getPasswd(RecommendActivity.this), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_recommend);
		String share = DomicallPreference.getShare(RecommendActivity.this);
		if(TextUtils.isEmpty(share)){
			share = "";
		}
		summary = share;
		url = DomicallPreference.getShareUrl(RecommendActivity.this);
		// When no share URL is stored, builds one from R.string.ip: ip +
		// "/portal/share.action?agent=A&account=N".
		if (TextUtils.isEmpty(url)) {
			url = getResources().getString(R.string.ip);
			url += "/portal/share.action?agent=";
			url += DomicallPreference.getAgent(this);
			url += "&account=";
			url += DomicallPreference.getNum(RecommendActivity.this);
		}
		LogUtils.debug(TAG, "share url " + url);
		imgPath = AndroidUtils.getShareImagePath(RecommendActivity.this);
		// These options are reused for every decode of the share image in the WeChat and Weibo
		// handlers.
		opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		TypedArray attributes = obtainStyledAttributes(null, MImageView.LL, R.attr.custom, 0);
		// Index 2 of MImageView.LL gives the title, which also becomes the summary when no share
		// text is stored.
		share_title = attributes.getText(2).toString();
		if (TextUtils.isEmpty(summary)) {
			summary = share_title;
		}
		attributes.recycle();
		
		 // The same TypedArray variable is reused for the key attributes. The WeChat and Weibo
		 // keys are written into static fields before any share button can be pressed, and each
		 // array is recycled once read.
		 attributes = obtainStyledAttributes(null, WelcomeActivity.KEY, R.attr.key, 0);
		Constants_WeChat.APP_ID = attributes.getText(0).toString();
		SinaWeiboConstants.APP_KEY = attributes.getText(1).toString();
		attributes.recycle();
		
		// WeChat completion does not come back here directly; it arrives as this broadcast.
		registerReceiver(mBReceiver, new IntentFilter("com.elrara.call.wx.share"));

	}

	public void share_weixin(View v) {

		type = 2;
		ShareToWechat shareWX = new ShareToWechat(RecommendActivity.this);
		shareWX.shareToWX(share_title, summary, BitmapFactory.decodeFile(imgPath, opts), url);

	}

	public void share_friend(View v) {

		type = 3;
		ShareToWechat shareWX = new ShareToWechat(RecommendActivity.this);
		shareWX.shareToWXFreinds(share_title, summary, BitmapFactory.decodeFile(imgPath, opts), url);

	}

	public void share_qq(View v) {
		System.out.println(">>>>>>>>>>>>>>>>.share_qq");
		// The QQ callback reports 5 directly instead of reading type.
		type = 5;
		ShareToQQ.getInstance(RecommendActivity.this).share2QQZoneByLImg(share_title, summary, imgPath, url, new com.elrara.call.share.ShareComplete() {

			@Override
			public void shareComplete() {
				if (hander != null) {
					hander.sendMessage(hander.obtainMessage(0, Integer.valueOf(5)));
				}
			}
		});

	}

	/**
	 * Weibo gets a single text made of summary and url joined without a separator.
	 */
	public void share_sina(View v) {
		type = 4;
		ShareSinaWeibo.getInstance().share(RecommendActivity.this, summary + url, BitmapFactory.decodeFile(imgPath, opts));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBReceiver);
	}

	/**
	 * share_qq uses com.elrara.call.share.ShareComplete, not this nested interface.
	 */
	public static interface ShareComplete {
		public void shareComplete(int result);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent" + type);
		// Only a pending Weibo share (type 4) passes the new intent to the Weibo SDK, with this
		// activity as the listener that receives onResponse.
		if (type == 4) {
			ShareSinaWeibo.getInstance().handleWeiboResponse(intent, this);
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof MemberShareInfoModel){
			if(baseInfoModel.isSuccess()){
				// A reward is shown only when othermoney is non-empty and not exactly "0.0": "0.0"
				// shows nothing, while "0" or "2.5" opens the dialog, e.g. "恭喜！获得2.5元话费奖励".
				if (!TextUtils.isEmpty(((MemberShareInfoModel) baseInfoModel).getOthermoney())&&!((MemberShareInfoModel) baseInfoModel).getOthermoney().equals("0.0")) {
					String msg = "恭喜！获得%s元话费奖励";
					showShareMoney(String.format(msg, ((MemberShareInfoModel) baseInfoModel).getOthermoney()));
				}
			}
		}
	}

	/**
	 * Any exception while building or showing the dialog is caught and ignored. The single button
	 * has no action of its own.
	 */
	private void showShareMoney(String Othermoney) {
		try {
			MDialog.Builder mDialog = new MDialog.Builder(RecommendActivity.this);
			mDialog.setTitle("提示");
			mDialog.setMessage(Othermoney);
			mDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			mDialog.create().show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on to the Weibo authorization only while a Weibo share is pending.
		// Errors are printed and written through ErrorLogic.
		if (type == 4) {
			try {
				// SSO 授权回调
				ShareSinaWeibo.getInstance().authorizeCallBack(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogic.getInstance().writeError(this, e);
			}
		}
	}

	public void back(View v) {
		finish();

	}


	/**
	 * Only errCode 0 reports the share, using the current type. The check is on mHandler, but the
	 * message goes to hander.
	 */
	@Override
	public void onResponse(BaseResponse response) {
		System.out.println("mResponse" + (response.errCode == 0));
			switch (response.errCode) {
			case 0:
				if (mHandler != null) {
					hander.sendMessage(hander.obtainMessage(0, Integer.valueOf(type)));
				}
				break;
			default:
				break;
			}
		
		
	}


	
	
}
