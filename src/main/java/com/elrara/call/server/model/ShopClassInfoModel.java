package com.elrara.call.server.model;

import java.util.List;

/**
 * A shop class with its child classes; the reply carries the top classes as its lists.
 */
public class ShopClassInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	private List<ShopClassInfoModel> listChild;

	public List<ShopClassInfoModel> getListChild() {
		return listChild;
	}

	public void setListChild(List<ShopClassInfoModel> listChild) {
		this.listChild = listChild;
	}
}
