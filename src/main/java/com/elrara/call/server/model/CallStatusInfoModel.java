/*
 * Carries a call id and a status code as plain ints, both 0 until set, on top of the inherited
 * reply state.
 */
package com.elrara.call.server.model;

/**
 * State of a free call between friends.
 */
public class CallStatusInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int callId;
	private int status;

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
