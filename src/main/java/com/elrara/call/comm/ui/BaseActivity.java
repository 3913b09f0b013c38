/*
 * Base activity that parses server replies on a background thread and delivers the result models
 * to subclasses on the UI thread. When isCreateHandler returns true, onCreate starts a
 * HandlerThread. Messages sent to mHandler, with the request type in what and the reply text in
 * obj, are parsed there by ResultHandler and then passed to UiHandler. UiHandler dismisses the
 * loading dialog and calls the overridable handleMessage. onResume and onStop switch SIP and the
 * notification through MainLogic, and onDestroy stops the thread.
 */
package com.elrara.call.comm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.utils.DisplayMetricsUtils;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.parse.ErrorParse;
import com.elrara.call.server.parse.ResultParse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class BaseActivity extends Activity {

	private SsoHandler mSsoHandler;

	private HandlerThread mHandlerThread;

	private UiHandler mUiHandler;
	
	/**
	 * Null when isCreateHandler returns false; otherwise its messages run on the background
	 * thread, so subclasses send replies here rather than to mUiHandler.
	 */
	protected Handler mHandler = null;

	protected String value_r;

	protected int status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screen metrics that picture sizes are worked out from (taken once)
		DisplayMetricsUtils.setDisplayMetrics(this);
		if (isCreateHandler()) {

			mHandlerThread = new HandlerThread("main-loop");

			mHandlerThread.start();

			// ResultHandler runs on the new thread's looper; both handlers hold the activity only
			// through weak references.
			mHandler = new ResultHandler(mHandlerThread.getLooper(), new WeakReference<BaseActivity>(BaseActivity.this));

			// The no-argument Handler constructor binds UiHandler to the looper of the thread
			// running onCreate, the UI thread.
			mUiHandler = new UiHandler(new WeakReference<BaseActivity>(BaseActivity.this));
		}
	}

	/**
	 * Subclasses return false to skip the thread and both handlers, leaving mHandler null.
	 */
	public boolean isCreateHandler() {

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume of any subclass, passing false and cancelling the notification;
		// onStop passes true and shows it again.
		MainLogic.getInstance().stopOrstartSip(false);
		MainLogic.getInstance().cancelNotification(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MainLogic.getInstance().stopOrstartSip(true);
		MainLogic.getInstance().showNotification(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Copies the flag from the new intent into the one getIntent() returns, so later reads of
		// getIntent() see it; a missing extra gives false.
		getIntent().putExtra("isShowPush", intent.getBooleanExtra("isShowPush", false));
	}
	
	public void error(BaseInfoModel baseInfoModel, String tips) {
		String toast_msg = "";
		// Only the first error code is shown, with a trailing comma; e.g. codes {"1001"} give the
		// toast "1001," and tips is ignored, while no codes show tips or the default text.
		final String[] errorCodes = baseInfoModel.getErrorCodes();
		if (errorCodes != null && errorCodes.length > 0) {
			toast_msg = toast_msg + errorCodes[0] + ",";
		}
		
		if (TextUtils.isEmpty(tips)) {
			tips = "操作失败！";
		}

		if (TextUtils.isEmpty(toast_msg)) {
			toast_msg = tips;
		}

		Toast.makeText(BaseActivity.this, toast_msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hook for subclasses, called on the UI thread with each parsed result.
	 */
	protected void handleMessage(BaseInfoModel baseInfoModel) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mHandlerThread != null && mHandlerThread.isAlive()) {

			// quit drops pending messages, so replies still queued after destroy are never parsed.
			mHandlerThread.quit();

			mHandlerThread = null;
		}
	}

	class UiHandler extends Handler {

		private WeakReference<BaseActivity> mActivity;

		public UiHandler(WeakReference<BaseActivity> mReference) {

			mActivity = mReference;
		}

		@Override
		public void handleMessage(Message msg) {

			LoadingProgress.dismissLoading();

			mActivity.get().handleMessage((BaseInfoModel) msg.obj);
		}

	}

	class ResultHandler extends Handler {

		private WeakReference<BaseActivity> mActivity;

		private Object mObject = new Object();

		public ResultHandler(Looper mLooper, WeakReference<BaseActivity> mActivity) {

			super(mLooper);
			this.mActivity = mActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null) {

				synchronized (mObject) {
					BaseInfoModel mBaseInfoModel = null;

					try {

						// msg.what selects the parser for the request type; msg.obj must be
						// non-null, since toString is called on it.
						mBaseInfoModel = ResultParse.getResult(mActivity.get(), msg.obj.toString(), msg.what);

					} catch (JSONException e) {

						// An unparseable reply still produces a model for that request type,
						// marked as failed, so subclasses always get a callback.
						mBaseInfoModel = ErrorParse.getInfo(msg.what);

						mBaseInfoModel.setSuccess(false);

						e.printStackTrace();
					}

					// hand the parsed result over to the UI thread
					mUiHandler.sendMessage(mUiHandler.obtainMessage(msg.what, mBaseInfoModel));
				}
			}
		}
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
