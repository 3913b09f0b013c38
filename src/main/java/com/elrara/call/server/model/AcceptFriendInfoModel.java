package com.elrara.call.server.model;

/**
 * Reply to acceptFriend; only the inherited state.
 */
public class AcceptFriendInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

}
