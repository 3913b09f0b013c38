/*
 * Base tab activity that runs server replies through a two-thread pipeline and binds the contact
 * service for its whole lifetime. onCreate starts a background HandlerThread for ResultHandler and
 * creates UiHandler on the calling thread. ResultHandler parses each reply with ResultParse, or
 * with ErrorParse if parsing fails. For a successful FriendInfoModel it syncs the friend and
 * search tables using the contact map from mContactService and stores the reply's timestamp. It
 * then forwards the model to UiHandler, which calls the overridable handleMessage(BaseInfoModel)
 * hook. onDestroy stops the thread, unbinds the service and closes the database singletons.
 */
package com.elrara.call.comm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.service.ContactService_New;
import com.elrara.call.comm.service.IContactService;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.contact.logic.FriendLogic;
import com.elrara.call.db.FriendDBImpl;
import com.elrara.call.db.MsgDBImpl;
import com.elrara.call.db.SearchFriendDBImpl;
import com.elrara.call.db.SettingDBImpl;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.parse.ErrorParse;
import com.elrara.call.server.parse.ResultParse;
import com.elrara.call.ui.TabBaseActivity_UDP;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class TabBaseActivity extends TabBaseActivity_UDP {
	protected Handler mHandler = null;
	private HandlerThread mHandlerThread;
	private UiHandler mUiHandler;
	private SsoHandler mSsoHandler;

	private static final String TAG = "TabBaseActivity";

	protected int status;
	protected String value_r;
	public IContactService mContactService;

	@Override
	protected void onResume() {
		super.onResume();
		// Resume passes false and stop passes true to stopOrstartSip, paired with hiding the
		// notification while visible and showing it after the activity stops.
		MainLogic.getInstance().stopOrstartSip(false);
		MainLogic.getInstance().cancelNotification(TabBaseActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MainLogic.getInstance().stopOrstartSip(true);
		MainLogic.getInstance().showNotification(TabBaseActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandlerThread = new HandlerThread("main-loop");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		mHandlerThread.start();
		mHandler = new ResultHandler(mHandlerThread.getLooper(),
				new WeakReference<TabBaseActivity>(this));
		// Created without a looper argument, so it runs on the thread calling onCreate and
		// delivers results there.
		mUiHandler = new UiHandler(new WeakReference<TabBaseActivity>(this));
		Intent intent = new Intent(getApplicationContext(),
				ContactService_New.class);
		intent.setAction("com.elrara.call.contact.sync");
		// mContactService stays null until onServiceConnected runs.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty hook that subclasses override to receive each parsed result on the UI handler's
	 * thread.
	 */
	protected void handleMessage(BaseInfoModel baseInfoModel) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandlerThread != null && mHandlerThread.isAlive()) {
			// quit drops any results still queued, so none are parsed after destruction.
			mHandlerThread.quit();
			mHandlerThread = null;
		}
		unbindService(mServiceConnection);

		MsgDBImpl.getInstance(getApplicationContext()).closeDB();
		FriendDBImpl.getInstance(getApplicationContext()).closeDB();
		MsgDBImpl.getInstance(getApplicationContext()).closeDB();
		SettingDBImpl.getInstance(getApplicationContext()).closeDB();
		SearchFriendDBImpl.getInstance(getApplicationContext()).closeDB();

	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mContactService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mContactService = IContactService.Stub.asInterface(service);
		}
	};

	class ResultHandler extends Handler {
		private WeakReference<TabBaseActivity> mActivity;
		private Object mObject = new Object();

		public ResultHandler(Looper mLooper,
				WeakReference<TabBaseActivity> mActivity) {
			super(mLooper);
			this.mActivity = mActivity;
		}

		@Override
		public void handleMessage(Message msg) {

			// The loading indicator is dismissed even when the activity is gone and the message is
			// dropped.
			LoadingProgress.dismissLoading();
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>..");
			if (null == mActivity || null == mActivity.get()
					|| TabBaseActivity.this.isFinishing()) {
				return;
			}
			System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + msg.what);
			synchronized (mObject) {
				BaseInfoModel infoModel;
				try {
					infoModel = ResultParse.getResult(mActivity.get(), msg.obj
							.toString(), msg.what);

					if (infoModel instanceof FriendInfoModel) {
						try {
							// Only successful friend replies change the databases; a non-empty SQL
							// string from syncFriend is replayed into the search table and
							// announced via notifyAddFriend.
							if (infoModel.isSuccess()) {
								String sql = FriendDBImpl
										.getInstance(TabBaseActivity.this)
										.syncFriend(
												(FriendInfoModel) infoModel,
												mContactService.getContactMaps());
								if (!TextUtils.isEmpty(sql)) {
									SearchFriendDBImpl.getInstance(
											TabBaseActivity.this)
											.syncSearchFriend(sql);
									
									FriendLogic.getInstance().notifyAddFriend("");
								}
								LogUtils.debug(TAG, "sync friend sql " + sql);
								// The timestamp is saved only after the sync call returns; an
								// exception from it or from parseLong is caught below, and the
								// model is still forwarded.
								SettingPreference
										.setTimeStamp(
												getApplicationContext(),
												Long.parseLong(infoModel
														.getTimestamp()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					// A reply that fails JSON parsing becomes an ErrorParse model for the same
					// what code with success false, so subclasses always get a model for each
					// message that passes the guard.
					infoModel = ErrorParse.getInfo(msg.what);
					infoModel.setSuccess(false);
					e.printStackTrace();
				}
				mUiHandler.sendMessage(mUiHandler.obtainMessage(msg.what,
						infoModel));
			}

		}
	}

	class UiHandler extends Handler {
		private WeakReference<TabBaseActivity> mActivity;

		public UiHandler(WeakReference<TabBaseActivity> mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			mActivity.get().handleMessage((BaseInfoModel) msg.obj);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Parses the token from the returned bundle; no token is kept or stored.
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (!mAccessToken.isSessionValid()) {
				values.getString("code");
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			arg0.printStackTrace();
		}

		@Override
		public void onCancel() {
		}

	}

}
