/*
 * Process-wide singleton that registers the device with JPush under an alias and a one-tag set.
 * setAgent queues a delayed message on mHandler, whose handler calls setAliasAndTags with the
 * number from DomicallPreference as alias; mTagsCallback handles the result. Success sets
 * isSetTag, which blocks later setAgent calls, and saves the agent to PushSharePreference. Code
 * 6002 retries after 60 s if the network is up. setUnTag clears the flag so the next setAgent
 * registers again.
 */
package com.elrara.call.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.share.PushSharePreference;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushLogic {
	private static final String TAG = "PushLogic";

	private boolean isSetTag = false;

	private static PushLogic mPushLogic;

	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Keeps the first caller's context; later getInstance calls ignore their argument.
	 */
	private PushLogic(Context context) {
		this.mContext = context;
	}

	public static PushLogic getInstance(Context context) {
		synchronized (PushLogic.class) {
			if (mPushLogic == null) {
				mPushLogic = new PushLogic(context);
			}
		}

		return mPushLogic;
	}

	private Context mContext;
	
	public void setAgent(Context context, String agent) {
		LogUtils.debug(TAG, "[setAgent] agent " + agent + " isSetTag " + isSetTag);
		if (!isSetTag) {
			Set<String> tagSet = new LinkedHashSet<String>();

			tagSet.add(agent);

			// Removing any pending message first means calls made within 100 ms of each other
			// collapse into one registration with the latest agent.
			mHandler.removeMessages(MSG_SET_TAGS);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tagSet), 100);

		}
	}

	public void unRegister(Context context) {
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				LogUtils.debug(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(mContext.getApplicationContext(), DomicallPreference.getNum(mContext.getApplicationContext()), (Set<String>) msg.obj,
						mTagsCallback);
				break;
			default:
				LogUtils.debug(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			LogUtils.debug(TAG, "[mTagsCallback] code " + code);
			switch (code) {
			case 0:
				isSetTag = true;
				logs = "Set tag and alias success";
				// Saves the agent read now from DomicallPreference, not the tag that was sent;
				// PushReceiver_ compares this stored value with the current agent to decide
				// whether to register again.
				PushSharePreference.setTag(mContext.getApplicationContext(), DomicallPreference.getAgent(mContext.getApplicationContext()));
				LogUtils.debug(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				// 延迟 60 秒来调用 Handler 设置别名
				if (AndroidUtils.isNetworkConnected(mContext.getApplicationContext(), false)) {
					// The retry reuses the tags JPush reported back. With no network no retry is
					// queued, so registration waits for the next connection change handled in
					// PushReceiver_.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					LogUtils.debug(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				LogUtils.debug(TAG, logs);
			}

		}

	};

	public void setUnTag() {
		isSetTag = false;
	}
}
