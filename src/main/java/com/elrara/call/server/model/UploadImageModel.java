package com.elrara.call.server.model;

/**
 * Reply to a picture upload: the name under /uploads/.
 */
public class UploadImageModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
