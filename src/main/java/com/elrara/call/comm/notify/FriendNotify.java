/*
 * Singleton that decides whether friend-request and message notifications are shown.
 * showNotifyNotification passes an AddFriendInfoModel or MsgInfoModel to NotifyReceiver unless a
 * suppression state blocks it. setCancelNotifyAddFriend(true) blocks add-friend notifications, and
 * cancelNotify(String) with a non-empty account blocks message notifications. cancelNotify() and
 * disAbleCancelNotify lift both blocks. The NotificationManager is fetched only on the first show,
 * so cancel calls made before then cancel nothing.
 */
package com.elrara.call.comm.notify;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.ui.NotifyReceiver;
import com.elrara.call.ui.R;

public class FriendNotify {
	private static final String TAG = "FriendNotify";
	/**
	 * Static and null until the first showNotifyNotification; every cancel path checks it for null
	 * first.
	 */
	private static NotificationManager notifyManager = null;
	/**
	 * While true, add-friend models are dropped in showNotifyNotification.
	 */
	private boolean isCancelNotifyAddFriend = false;
	/**
	 * Any non-empty value blocks message notifications; an empty value allows them.
	 */
	private String account = "";
	private Context mContext;
	private Object mObject = new Object();
	private boolean isPlay = true;

	public static FriendNotify mAddFriendNotify = null;

	/**
	 * The instance is created on the first call while holding the class lock, and later calls
	 * return the same object.
	 */
	public static FriendNotify getInstance() {
		synchronized (FriendNotify.class) {
			if (mAddFriendNotify == null) {
				mAddFriendNotify = new FriendNotify();
			}
		}
		return mAddFriendNotify;
	}

	private FriendNotify() {
	}

	public void showNotifyNotification(Context context,
			BaseInfoModel mBaseInfoModel) {
		if (mBaseInfoModel == null || context == null) {
			return;
		}
		mContext = context;
		try {
			if (notifyManager == null) {
				notifyManager = (NotificationManager) context
						.getApplicationContext().getSystemService(
								Context.NOTIFICATION_SERVICE);
			}
			// Checking the flags and showing happen under mObject, so a concurrent
			// setCancelNotifyAddFriend or cancelNotify(String) applies either wholly before or
			// wholly after a show.
			synchronized (mObject) {
				if (mBaseInfoModel instanceof AddFriendInfoModel) {
					// 弹窗状态下不允许显示;
					if (isCancelNotifyAddFriend) {
						LogUtils.debug(TAG,
								"[showNotifyNotification] addfriend cancel");
						return;
					}
					NotifyReceiver
							.showAddFriend(context, mBaseInfoModel,
									R.drawable.login_logo_new1, isPlay);
				} else if (mBaseInfoModel instanceof MsgInfoModel) {
					// Only emptiness is checked, not the model's sender, so after
					// cancelNotify("abc") every message notification is skipped until account is
					// cleared.
					if (!TextUtils.isEmpty(account))
						return;
					NotifyReceiver.showMsgReceive(context, mBaseInfoModel,
							R.drawable.login_logo_new1, isPlay);
				}

				LogUtils.debug(TAG,
						"[showNotifyNotification ] notify show start");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void cancelNotify(String account) {
		synchronized (mObject) {
			this.account = account;
			if (!TextUtils.isEmpty(account) && notifyManager != null) {
				notifyManager.cancel(102);
			}
		}

	}

	// 取消所有通知
	public void cancelNotify() {
		// Both blocks are cleared before cancelling, so notifications that arrive afterwards are
		// shown again.
		disAbleCancelNotify();
		if (notifyManager != null) {
			notifyManager.cancel(102);
			notifyManager.cancel(101);
		}
	}

	public void disAbleCancelNotify() {
		account = "";
		isCancelNotifyAddFriend = false;
	}

	public void setCancelNotifyAddFriend(boolean isCancelNotify) {
		synchronized (mObject) {
			this.isCancelNotifyAddFriend = isCancelNotify;
			// 状态为可取消,并且 弹窗显示立即取消通知;
			if (isCancelNotify && notifyManager != null) {
				notifyManager.cancel(101);
			}
		}

	}

	/**
	 * The value is passed unchanged to NotifyReceiver on each later show.
	 */
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

}
