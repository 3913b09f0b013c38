package com.elrara.call.server.model;

/**
 * Reply to a head picture upload: the name under /uploads/.
 */
public class UploadPicInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
