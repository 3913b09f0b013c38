/*
 * Carries the users as FriendInfoModel profiles in its own listUsers field, separate from the
 * inherited lists; null until set.
 */
package com.elrara.call.server.model;

import java.util.List;

/**
 * Users near a place.
 */
public class NearbyInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private List<FriendInfoModel> listUsers;

	public List<FriendInfoModel> getListUsers() {
		return listUsers;
	}

	public void setListUsers(List<FriendInfoModel> listUsers) {
		this.listUsers = listUsers;
	}
}
