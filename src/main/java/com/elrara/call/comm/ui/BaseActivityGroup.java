/*
 * ActivityGroup base class whose mHandler parses each server reply and passes the model to the
 * overridable handleMessage, after dismissing the loading dialog. Parsing happens on the thread
 * that built the group, with no background thread. A reply that is not valid JSON becomes an empty
 * model picked by msg.what and marked as failed.
 */
package com.elrara.call.comm.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.server.model.AdvertiseInfoModel;
import com.elrara.call.server.model.BalanceInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CallLogInfoModel;
import com.elrara.call.server.model.CallbackInfoModel;
import com.elrara.call.server.model.CheckNumInfoModel;
import com.elrara.call.server.model.FindInfoModel;
import com.elrara.call.server.model.LocationInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.ModitifyInfoModel;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.server.model.PrepaidInfoModel;
import com.elrara.call.server.model.RegisterInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.model.TariffInfoModel;
import com.elrara.call.server.parse.ResultParse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;

public class BaseActivityGroup extends ActivityGroup {

	private SsoHandler mSsoHandler;

	protected String value_r;
	
	protected int status;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so parsing runs on the UI
	 * thread here.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LoadingProgress.dismissLoading();

			try {

				// msg.what names the request type and msg.obj holds the reply text.
				BaseActivityGroup.this.handleMessage(ResultParse.getResult(BaseActivityGroup.this, msg.obj.toString(), msg.what));

			} catch (JSONException e) {

				BaseInfoModel mBaseInfoModel = null;

				// pick the empty result model matching the request type
				switch (msg.what) {

				// Each request type maps to its model class; e.g. what 1 yields a
				// BalanceInfoModel.
				case 0:

					mBaseInfoModel = new RegisterInfoModel();

					break;

				case 1:

					mBaseInfoModel = new BalanceInfoModel();

					break;

				case 2:

					mBaseInfoModel = new TariffInfoModel();

					break;

				case 3:

					mBaseInfoModel = new CallLogInfoModel();

					break;

				case 4:

					mBaseInfoModel = new SettingInfoModel();

					break;

				case 5:

					mBaseInfoModel = new PrepaidInfoModel();

					break;

				case 6:

					mBaseInfoModel = new CallbackInfoModel();

					break;

				case 7:

					mBaseInfoModel = new CheckNumInfoModel();

					break;

				case 8:

					mBaseInfoModel = new LoginInfoModel();

					break;

				case 9:

					mBaseInfoModel = new ModitifyInfoModel();

					break;

				case 10:

					mBaseInfoModel = new FindInfoModel();

					break;

				case 11:

					mBaseInfoModel = new AdvertiseInfoModel();

					break;

				case 12:

					mBaseInfoModel = new NewInfoModel();

					break;

				// Request types 13 and 14 share one model class.
				case 13:
				case 14:

					mBaseInfoModel = new LocationInfoModel();

					break;
				}

				// The failed flag lets handleMessage tell a parse failure from a real result.
				mBaseInfoModel.setSuccess(false);

				BaseActivityGroup.this.handleMessage(mBaseInfoModel);

				e.printStackTrace();
			}

		}
	};;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Hook for subclasses, receiving each result model on the handler's thread.
	 */
	protected void handleMessage(BaseInfoModel baseInfoModel) {

	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);

			if (!mAccessToken.isSessionValid()) {

				values.getString("code");
			}

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException mWeiboException) {

			mWeiboException.printStackTrace();
		}

	}
}
