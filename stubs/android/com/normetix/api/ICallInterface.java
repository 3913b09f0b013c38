// Stand-in for the SIP engine's call service interface (the host program the app binds to,
// com.normetix.service.SipService): the members the app calls. Call states come back as the
// broadcast "com.elrara.domicall.CALL_CHANGED" (extra "call_info", a SipCallSession) and through
// getCallInfo; the registration result comes to the IRegisterState callback.
package com.normetix.api;

import android.os.Bundle;

public interface ICallInterface {

	/** Registers the account (ConstantUtil.buildAccount); the result comes to the callback. */
	boolean sipStart_();

	boolean sipStop_();

	void makeCallWithOptions(String callee, int accountId, Bundle options);

	/** pjsua.PJ_SUCCESS when the ringing call was answered. */
	int answer(int callId, int status);

	void hangup(int callId, int status);

	void sendDtmf(int callId, int keyCode);

	void setMicrophoneMute(boolean on);

	void setSpeakerphoneOn(boolean on);

	SipCallSession getCallInfo(int callId);

	void registerCallBack(IRegisterState callback);

	void unregisrerCallBack();
}
