// Stand-in for the SIP engine's service interface (the SIP library's ICallInterface): the calls
// the dial logic and the call screens make on the bound SIP service.
package com.normetix.api;

public interface ICallInterface {

	boolean sipStart_();

	boolean sipStop_();

	void makeCallWithOptions(String callee, int accountId, android.os.Bundle options);

	int answer(int callId, int status);

	void hangup(int callId, int status);

	void sendDtmf(int callId, int keyCode);

	void setMicrophoneMute(boolean on);

	void setSpeakerphoneOn(boolean on);

	void registerCallBack(IRegisterState callBack);

	void unregisrerCallBack();

	SipCallSession getCallInfo(int callId);
}
