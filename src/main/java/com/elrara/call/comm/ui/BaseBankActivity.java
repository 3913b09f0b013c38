/*
 * Gives a BankAPKActivity the same reply handling: mHandler dismisses the loading dialog, parses
 * the reply on the thread that created it and hands the model to handleMessage. When the reply is
 * not valid JSON, ErrorParse supplies a model for the request type, marked as failed.
 */
package com.elrara.call.comm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.pay.bank.BankAPKActivity;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.parse.ErrorParse;
import com.elrara.call.server.parse.ResultParse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;

public class BaseBankActivity extends BankAPKActivity {

	private SsoHandler mSsoHandler;

	protected String value_r;

	protected int status;
	
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			LoadingProgress.dismissLoading();

			try {

				BaseBankActivity.this.handleMessage(ResultParse.getResult(BaseBankActivity.this, msg.obj.toString(), msg.what));

			} catch (JSONException e) {

				// ErrorParse chooses the model class from msg.what, so subclasses still receive a
				// typed result.
				BaseInfoModel mBaseInfoModel = ErrorParse.getInfo(msg.what);

				mBaseInfoModel.setSuccess(false);

				BaseBankActivity.this.handleMessage(mBaseInfoModel);

				e.printStackTrace();
			}

		}
	};;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Hook for subclasses, called once per reply with the parsed or failed model.
	 */
	protected void handleMessage(BaseInfoModel baseInfoModel) {

	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);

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
