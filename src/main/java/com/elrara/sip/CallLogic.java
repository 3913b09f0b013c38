package com.elrara.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.os.IBinder;

import com.elrara.call.comm.utils.LogUtils;
import com.normetix.api.ICallInterface;

/**
 * The app's side of the SIP service ("com.normetix.service.SipService"): starts it, binds it and
 * keeps its interface, and says whether an incoming SIP call may ring now.
 */
public class CallLogic {

	private static final String TAG = "CallLogic";

	private static CallLogic mCallLogic = null;

	private ICallInterface mCallInterface;

	private boolean isBind = false;

	private boolean canIncoming = false;

	/** The ring of an incoming SIP call, while it plays. */
	private Ringtone mRingtone;

	public static CallLogic getInstance() {
		synchronized (CallLogic.class) {
			if (mCallLogic == null) {
				mCallLogic = new CallLogic();
			}
		}
		return mCallLogic;
	}

	/**
	 * Starts the SIP service; false when no service answers the intent.
	 */
	public boolean onStart(Context mContext, Intent intent) {
		try {
			intent.setPackage(mContext.getPackageName());
			return mContext.startService(intent) != null;
		} catch (Exception e) {
			LogUtils.error(TAG, "[onStart]", e);
			return false;
		}
	}

	/**
	 * Binds the SIP service once; the interface is there once the service has connected (null
	 * until then).
	 */
	public ICallInterface onBind(Context mContext, Intent intent) {
		if (!isBind) {
			try {
				intent.setPackage(mContext.getPackageName());
				isBind = mContext.getApplicationContext().bindService(intent, mConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				LogUtils.error(TAG, "[onBind]", e);
			}
		}
		return mCallInterface;
	}

	public void setCanIncoming(boolean canIncoming) {
		this.canIncoming = canIncoming;
	}

	public void stopRing() {
		if (mRingtone != null && mRingtone.isPlaying()) {
			mRingtone.stop();
		}
		mRingtone = null;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof ICallInterface) {
				mCallInterface = (ICallInterface) service;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mCallInterface = null;
			isBind = false;
		}
	};
}
