package com.elrara.call.server.model;

/**
 * An out-link of the discover and me screens (type "1" web page, "2" in-app); the reply carries them as its lists.
 */
public class OutLinkListInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String image;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
