package com.elrara.call.inter;

/**
 * Told by FriendLogic when friends were added or changed (account, or "" for a whole sync).
 */
public interface AddFriendNotifyInterface {

	void addFriendNotify(String account);
}
