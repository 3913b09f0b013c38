/*
 * Result model whose relationId stays -1 until setRelationId is called.
 */
package com.elrara.call.server.model;

public class AddFriendSuccInfoModel extends BaseInfoModel {
	private int relationId = -1;

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}
	
}
