package com.elrara.call.server.model;

public class InviteCallInfoModel extends BaseInfoModel {

	/**
	 * Defaults to 0 until setCallId is called; nothing here checks it.
	 */
	private int callId;

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	/**
	 * The caller of an invite notice (UDP packet 8): number, nick and head picture.
	 */
	private String account, nick, image;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	

}
