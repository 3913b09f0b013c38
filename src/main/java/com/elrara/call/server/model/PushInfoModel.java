package com.elrara.call.server.model;

/**
 * Reply to a square post or a shop publish: the new id.
 */
public class PushInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
