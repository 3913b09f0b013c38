package com.elrara.call.inter;

/**
 * 添加朋友回调: told by FriendLogic when friend requests or the friend list changed, so a screen
 * that shows them reloads.
 */
public interface AddFriendNotifyInterface {

	/**
	 * @param account the account concerned, "" when several may have changed
	 */
	void addFriendNotify(String account);
}
