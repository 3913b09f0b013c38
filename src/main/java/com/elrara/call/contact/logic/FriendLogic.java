/*
 * Singleton that holds one add-friend callback and forwards added account names to it. Setting the
 * callback and notifying both lock the same object, so a notification never runs while the
 * callback is being replaced. Setting a new callback replaces the old one.
 */
package com.elrara.call.contact.logic;

import com.elrara.call.inter.AddFriendNotifyInterface;

/**
 * 朋友相关的逻辑
 * 
 */
public class FriendLogic {

	/**
	 * 添加朋友回调接口
	 */
	private AddFriendNotifyInterface addFriendNotifyInterface;

	private static FriendLogic mFriendLogic = null;
	private Object mObject = new Object();

	public static FriendLogic getInstance() {
		synchronized (FriendLogic.class) {
			if (mFriendLogic == null) {
				mFriendLogic = new FriendLogic();
			}
		}
		return mFriendLogic;
	}

	public void notifyAddFriend(String account) {
		synchronized (mObject) {
			// With no callback set, the notification is dropped.
			if (addFriendNotifyInterface != null) {
				addFriendNotifyInterface.addFriendNotify(account);
			}
		}
	}

	
	/**
	 * 设置添加朋友的回调
	 * 
	 * @param addFriendNotifyInterface
	 */
	public void setAddFriendNotifyInterface(
			AddFriendNotifyInterface addFriendNotifyInterface) {
		synchronized (mObject) {
			this.addFriendNotifyInterface = addFriendNotifyInterface;
		}
	}

	/**
	 * 删除添加朋友的回调
	 * 
	 * @param addFriendNotifyInterface
	 */
	public void removeFriendNotifyInterface(
			AddFriendNotifyInterface addFriendNotifyInterface) {
		synchronized (mObject) {
			this.addFriendNotifyInterface = addFriendNotifyInterface;
		}
	}

}
