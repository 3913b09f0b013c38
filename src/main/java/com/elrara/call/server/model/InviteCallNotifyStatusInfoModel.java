package com.elrara.call.server.model;

/**
 * Answer of the callee to a free call invite (answer -1 refused, 1 accepted).
 */
public class InviteCallNotifyStatusInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int callId;
	private int answer;
	private int code;

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
