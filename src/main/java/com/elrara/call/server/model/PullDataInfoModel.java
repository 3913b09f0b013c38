/*
 * Request id 45 result bundling a list of MsgInfoModel messages with a String-keyed map of
 * AddFriendInfoModel entries. Despite its name, listAddFriends is a Map. Both stay null until set,
 * and the setters store the caller's collections themselves.
 */
package com.elrara.call.server.model;

import java.util.List;
import java.util.Map;

public class PullDataInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = -6593761484902203015L;

	private List<MsgInfoModel> listMsgs;

	private Map<String, AddFriendInfoModel> listAddFriends;

	public List<MsgInfoModel> getListMsgs() {
		return listMsgs;
	}

	public void setListMsgs(List<MsgInfoModel> listMsgs) {
		this.listMsgs = listMsgs;
	}

	public Map<String, AddFriendInfoModel> getListAddFriends() {
		return listAddFriends;
	}

	public void setListAddFriends(
			Map<String, AddFriendInfoModel> listAddFriends) {
		this.listAddFriends = listAddFriends;
	}

}
