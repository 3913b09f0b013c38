package com.elrara.sip;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.elrara.call.comm.utils.LogUtils;
import com.normetix.api.ICallInterface;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;

/**
 * The app's side of the SIP engine: starts it with the call screen that its calls are shown on
 * (the intent's "outgoing_activity"), hands out its call service, and follows its calls. An
 * outgoing call and an incoming one go to that screen as "call_info" (action INCALL), where an
 * open call screen (setCanIncoming(true)) gets them as a new intent; an incoming call that finds
 * no call screen rings until it is answered or ends, and opens the screen to answer it.
 */
public class CallLogic {
	private static final String TAG = "CallLogic";

	public static final String ACTION_INCALL = "com.elrara.domicall.action.INCALL";

	private static CallLogic mCallLogic;

	private Context mContext;
	private ComponentName mCallActivity;
	private boolean canIncoming = false;
	private boolean isListen = false;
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
	 * Starts the engine; false when it can't be had.
	 */
	public synchronized boolean onStart(Context mContext, Intent intent) {
		this.mContext = mContext.getApplicationContext();
		ComponentName component = intent.getParcelableExtra("outgoing_activity");
		if (component != null) {
			mCallActivity = component;
		}
		ICallInterface service = SipService.getInstance(this.mContext);
		if (service != null && !isListen) {
			this.mContext.registerReceiver(callReceiver, new IntentFilter(
					SipService.ACTION_CALL_CHANGED));
			isListen = true;
		}
		LogUtils.debug(TAG, "[onStart] " + mCallActivity);
		return service != null;
	}

	/**
	 * The engine's call service (the engine runs in this process).
	 */
	public ICallInterface onBind(Context mContext, Intent intent) {
		return SipService.getInstance(mContext.getApplicationContext());
	}

	/**
	 * True while a call screen is open to take the engine's calls.
	 */
	public void setCanIncoming(boolean canIncoming) {
		this.canIncoming = canIncoming;
	}

	public synchronized void stopRing() {
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}
	}

	private synchronized void startRing() {
		if (mRingtone == null) {
			try {
				mRingtone = RingtoneManager.getRingtone(mContext,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				if (mRingtone != null) {
					mRingtone.play();
				}
			} catch (Exception e) {
				LogUtils.error(TAG, "[startRing]", e);
			}
		}
	}

	private void showCall(SipCallSession session) {
		if (mCallActivity == null) {
			return;
		}
		Intent intent = new Intent(ACTION_INCALL);
		intent.setComponent(mCallActivity);
		intent.putExtra("call_info", session);
		intent.putExtra("isincomingcall", session.isIncoming());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	private BroadcastReceiver callReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			SipCallSession session = intent.getParcelableExtra("call_info");
			if (session == null) {
				return;
			}
			LogUtils.debug(TAG, "[call] " + session.getCallId() + " state " + session.getCallState());
			switch (session.getCallState()) {
			case SipCallSession.InvState.CALLING:
				showCall(session);
				break;
			case SipCallSession.InvState.INCOMING:
				if (!canIncoming) {
					startRing();
				}
				showCall(session);
				break;
			case SipCallSession.InvState.CONFIRMED:
			case SipCallSession.InvState.DISCONNECTED:
				stopRing();
				break;
			}
		}
	};
}
