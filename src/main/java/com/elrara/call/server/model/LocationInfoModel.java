/*
 * A plain bean for the answer to a number lookup: the number, its area text, and a nick and image
 * that stay null if the reply leaves them out.
 */
package com.elrara.call.server.model;

/**
 * Home area of a number, and whether (register 1) it is a user of the app.
 */
public class LocationInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String mobile;
	private String location;
	private String nick;
	private String image;
	/**
	 * An int that is 0 until set, so a reply that omits it never reads as 1.
	 */
	private int register;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public int getRegister() {
		return register;
	}

	public void setRegister(int register) {
		this.register = register;
	}
}
