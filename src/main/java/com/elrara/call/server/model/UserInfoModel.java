/*
 * Holds a user's account, nick, image, sign and balance text. ResultParse.userInfo fills the first
 * four fields for requests 1, 29 and 20, and for the author of each square post or interaction.
 * ResultParse sets money only for requests 1 and 29, using "0.0" when the key is missing.
 */
package com.elrara.call.server.model;

/**
 * A user as a square post or comment shows it, and the balance reply of queryUserInfo.
 */
public class UserInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String account;
	private String nick;
	private String image;
	private String sign;
	private String money;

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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
