/*
 * A plain bean for one chat message, read and written only through its getters and setters.
 * content holds the message body and content_ holds a local path, with lat and lng used for
 * location messages. Ints start at 0 and strings at null, so an unset type matches none of the
 * type codes 1 to 4.
 */
package com.elrara.call.server.model;

/**
 * A chat message: type 1 text, 2 picture, 3 voice (holdtime seconds), 4 location; content_ is the local file of a picture or voice.
 */
public class MsgInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String account;
	private String nick;
	private String image;
	private String content;
	private String content_;
	/**
	 * Kept as a String, so callers parse the seconds themselves; null until set.
	 */
	private String holdtime;
	private int type;
	/**
	 * come, read and sendStatus are int codes that stay 0 when the message never sets them.
	 */
	private int come;
	private int read;
	private int sendStatus;
	/**
	 * Both start at 0.0, so a message without coordinates reads as the point 0, 0.
	 */
	private double lat;
	private double lng;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_() {
		return content_;
	}

	public void setContent_(String content_) {
		this.content_ = content_;
	}

	public String getHoldtime() {
		return holdtime;
	}

	public void setHoldtime(String holdtime) {
		this.holdtime = holdtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCome() {
		return come;
	}

	public void setCome(int come) {
		this.come = come;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
