package com.elrara.call.server.model;

/**
 * Reply to sendMsg: the local id of the message, the server picture name and the local file it was sent from.
 */
public class SendMsgInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int sendMsgId;
	private String image;
	private String oldImage;

	public int getSendMsgId() {
		return sendMsgId;
	}

	public void setSendMsgId(int sendMsgId) {
		this.sendMsgId = sendMsgId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOldImage() {
		return oldImage;
	}

	public void setOldImage(String oldImage) {
		this.oldImage = oldImage;
	}
}
