package com.elrara.call.server.model;

/**
 * Reply to a square comment: the new comment id.
 */
public class SquareCommentInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
