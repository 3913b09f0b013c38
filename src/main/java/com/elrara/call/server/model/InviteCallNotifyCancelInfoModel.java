/*
 * Carries one int callId, which stays 0 until setCallId is called.
 */
package com.elrara.call.server.model;

public class InviteCallNotifyCancelInfoModel extends BaseInfoModel {

	private int callId;

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

}
