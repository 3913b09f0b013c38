// Stand-in for the SIP engine (a host program, pjsip under the service that the app binds as
// "com.normetix.service.SipService"; not rebuilt). One account in this process: sipStart_
// registers the logged-in user (ConstantUtil.buildAccount) and reports 200 to the registered
// callback. makeCallWithOptions places a call whose far end rings and then answers: its states go
// CALLING, EARLY, CONFIRMED, and DISCONNECTED on hangup. incomingCall(from) is the network side
// calling us (as a friend's phone does after accepting a free call): INCOMING until answer or
// hangup. Every change is broadcast as "com.elrara.domicall.CALL_CHANGED" with the session under
// "call_info". Mute and speaker go to the AudioManager; DTMF goes nowhere.
package com.normetix.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.normetix.api.ICallInterface;
import com.normetix.api.IRegisterState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.service.util.ConstantUtil;

import org.pjsip.pjsua.pjsua;

import java.util.LinkedHashMap;
import java.util.Map;

public class SipService implements ICallInterface {

	public static final String ACTION_CALL_CHANGED = "com.elrara.domicall.CALL_CHANGED";
	public static final String EXTRA_CALL_INFO = "call_info";

	/** How long the far end of an outgoing call rings before it answers. */
	public static final long RING_MILLIS = 500;
	public static final long ANSWER_MILLIS = 2000;

	private static SipService instance;

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IRegisterState callback;
	private SipProfile account;
	private final Map<Integer, SipCallSession> calls = new LinkedHashMap<Integer, SipCallSession>();
	private int nextCallId = 0;

	public static synchronized SipService getInstance(Context mContext) {
		if (instance == null) {
			instance = new SipService();
		}
		instance.mContext = mContext.getApplicationContext();
		return instance;
	}

	public synchronized boolean isRegistered() {
		return account != null;
	}

	@Override
	public synchronized boolean sipStart_() {
		final SipProfile acc = ConstantUtil.buildAccount(mContext);
		if (TextUtils.isEmpty(acc.username) || TextUtils.isEmpty(acc.data)) {
			return false;
		}
		account = acc;
		// the registrar's answer comes later, as from the network
		mHandler.post(new Runnable() {
			public void run() {
				IRegisterState cb = callback;
				if (cb != null && isRegistered()) {
					cb.onRegisterCall(acc.username, 200);
				}
			}
		});
		return true;
	}

	@Override
	public synchronized boolean sipStop_() {
		account = null;
		return true;
	}

	@Override
	public synchronized void makeCallWithOptions(String callee, int accountId, Bundle options) {
		if (account == null || accountId != account.id || TextUtils.isEmpty(callee)) {
			return;
		}
		final SipCallSession call = newCall("<sip:" + callee + "@" + host() + ">", false);
		setState(call, SipCallSession.InvState.CALLING);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				progress(call, SipCallSession.InvState.CALLING, SipCallSession.InvState.EARLY);
			}
		}, RING_MILLIS);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				progress(call, SipCallSession.InvState.EARLY, SipCallSession.InvState.CONFIRMED);
			}
		}, ANSWER_MILLIS);
	}

	/**
	 * The far end calls the registered account; null while nobody is registered.
	 */
	public synchronized SipCallSession incomingCall(String from) {
		if (account == null) {
			return null;
		}
		SipCallSession call = newCall("<sip:" + from + "@" + host() + ">", true);
		setState(call, SipCallSession.InvState.INCOMING);
		return copy(call);
	}

	@Override
	public synchronized int answer(int callId, int status) {
		SipCallSession call = calls.get(callId);
		if (call == null || !call.isIncoming()
				|| call.getCallState() != SipCallSession.InvState.INCOMING) {
			return -1;
		}
		setState(call, SipCallSession.InvState.CONFIRMED);
		return pjsua.PJ_SUCCESS;
	}

	@Override
	public synchronized void hangup(int callId, int status) {
		SipCallSession call = calls.get(callId);
		if (call != null && call.getCallState() != SipCallSession.InvState.DISCONNECTED) {
			setState(call, SipCallSession.InvState.DISCONNECTED);
		}
	}

	@Override
	public void sendDtmf(int callId, int keyCode) {
	}

	@Override
	public void setMicrophoneMute(boolean on) {
		((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(on);
	}

	@Override
	public void setSpeakerphoneOn(boolean on) {
		((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
	}

	@Override
	public synchronized SipCallSession getCallInfo(int callId) {
		SipCallSession call = calls.get(callId);
		return call == null ? null : copy(call);
	}

	@Override
	public synchronized void registerCallBack(IRegisterState callback) {
		this.callback = callback;
	}

	@Override
	public synchronized void unregisrerCallBack() {
		callback = null;
	}

	/** The registrar's host: "sip:127.0.0.1" gives "127.0.0.1". */
	private String host() {
		return account.reg_uri.replaceFirst("^sips?:", "");
	}

	private SipCallSession newCall(String remote, boolean incoming) {
		SipCallSession call = new SipCallSession(nextCallId++, remote, incoming);
		calls.put(call.getCallId(), call);
		return call;
	}

	private synchronized void progress(SipCallSession call, int from, int to) {
		if (call.getCallState() == from) {
			setState(call, to);
		}
	}

	private void setState(SipCallSession call, int state) {
		call.setCallState(state);
		Intent intent = new Intent(ACTION_CALL_CHANGED);
		intent.putExtra(EXTRA_CALL_INFO, copy(call));
		mContext.sendBroadcast(intent);
	}

	private static SipCallSession copy(SipCallSession call) {
		SipCallSession c = new SipCallSession(call.getCallId(), call.getRemoteContact(),
				call.isIncoming());
		c.setCallState(call.getCallState());
		return c;
	}
}
