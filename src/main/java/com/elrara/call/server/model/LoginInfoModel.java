package com.elrara.call.server.model;

/**
 * Login reply: the nick name and head picture of the account.
 */
public class LoginInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String nickName;
	private String image;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
