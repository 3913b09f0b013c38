/*
 * Exposes SearchFriendDB as one shared instance and runs each database call while holding the lock
 * object IMDBHelper.mObject_. Calls through this class therefore never overlap, either with each
 * other or with any other code that locks that object. Every wrapper follows the same pattern: it
 * delegates the call, and on any exception it prints the trace, closes the helper and rethrows the
 * exception wrapped in an unchecked IllegalArgumentException. closeDB releases the helper and
 * clears the singleton, so the next getInstance call builds a fresh one.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.Cursor;

import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.Map;

public class SearchFriendDBImpl {
	/**
	 * Holds the single shared instance; getInstance sets it and closeDB clears it.
	 */
	private static volatile SearchFriendDBImpl mSearchFriendDBImpl;
	private SearchFriendDB mSearchFriendDB;
	/**
	 * The lock is the object shared through IMDBHelper.mObject_, not this instance, so it also
	 * serializes against other users of that object.
	 */
	private Object mObject;

	private SearchFriendDBImpl(Context mContxt) {
		this.mObject = IMDBHelper.mObject_;
		mSearchFriendDB = new SearchFriendDB(mContxt);
	}

	/**
	 * Creation happens under the class lock, so concurrent first calls build only one instance.
	 * The Context is used only on that first creation and is ignored afterwards.
	 */
	public static SearchFriendDBImpl getInstance(Context mContxt) {
		SearchFriendDBImpl instance;
		synchronized (SearchFriendDBImpl.class) {
			instance = mSearchFriendDBImpl;
			if (instance == null) {
				instance = new SearchFriendDBImpl(mContxt);
				mSearchFriendDBImpl = instance;
			}
		}
		return instance;
	}

	/**
	 * The returned cursor outlives the lock. The caller must close it, and reading from it is not
	 * covered by mObject.
	 */
	public Cursor getSearchList() {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.getSearchList();
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				// Wrapping turns the checked Exception into an unchecked one, so callers need no
				// throws clause; the original exception is kept as the cause.
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 处理拉取联系人 添加好友相关消息
	 * @param listAddFriends
	 */
	public void addPullMsgData(Map<String, AddFriendInfoModel> listAddFriends) {
		synchronized (mObject) {
			try {
				// After a successful run, the map passed in comes back empty.
				mSearchFriendDB.addPullMsgData(listAddFriends);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 状态更新
	 * @param account
	 * @param status
	 */
	public void updateStatus(String account, int status) {
		synchronized (mObject) {
			try {
				mSearchFriendDB.updateStatus(account, status);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 联系人更新
	 * @param mFriendInfoModel
	 */
	public void updateMsgInfo(FriendInfoModel mFriendInfoModel) {
		synchronized (mObject) {
			try {
				mSearchFriendDB.updateMsgInfo(mFriendInfoModel);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * @注释: 获取好友详细信息
	 * @param relationId
	 * @return
	 */
	public AddFriendInfoModel getSearchFriendInfo(int relationId) {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.getSearchFriendInfo(relationId);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 获取好友详细信息
	 * @param account
	 * @return
	 */
	public AddFriendInfoModel getSearchFriendInfoByAccount(String account) {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.getSearchFriendInfoByAccount(account);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 根据relationId获取账户
	 * @param relationId
	 * @return
	 */
	public String getAccountByRelationId(String relationId) {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.getAccountByRelationId(relationId);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	/**
	 * @注释: 更新好友邀请状态
	 * @param relationId
	 * @param invite
	 */
	public void updateInvite(int relationId, int invite) {
		synchronized (mObject) {
			try {
				mSearchFriendDB.updateInvite(relationId, invite);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	public void updateInviteByAccount(String account, int invite) {
		synchronized (mObject) {
			try {
				mSearchFriendDB.updateInviteByAccount(account, invite);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	/**
	 * @注释: 获取未处理邀请数量
	 * @return
	 */
	public int getUnCount() {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.getUnCount();
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 保存好友邀请信息
	 * @param mAddFriendInfoModel
	 * @return
	 */
	public boolean addFreind(AddFriendInfoModel mAddFriendInfoModel) {
		synchronized (mObject) {
			try {
				// addFreindNotify replaces any existing row for the account before it inserts the
				// new one.
				return mSearchFriendDB.addFreindNotify(mAddFriendInfoModel);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 更新好友邀请信息
	 * @param mAddFriendInfoModel
	 * @return
	 */
	public boolean updateFriend(AddFriendInfoModel mAddFriendInfoModel) {
		synchronized (mObject) {
			try {
				// Only changes existing rows; returns false when the account has no record.
				return mSearchFriendDB.updateFreindNotify(mAddFriendInfoModel);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 删除好友申请记录
	 * @param account
	 * @return
	 */
	public boolean deleteFriendRecordByAccount(String account) {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.deleteFriendRecordByAccount(account);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 是否为待处理的好友邀请
	 * @param account
	 * @return
	 */
	public boolean isAddFriendNotify(String account) {
		synchronized (mObject) {
			try {
				return mSearchFriendDB.isAddFriendNotify(account);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * @注释: 在事务中执行同步语句
	 * @param sql
	 */
	public void syncSearchFriend(String sql) {
		synchronized (mObject) {
			try {
				// The sql string is executed as given, with no bound arguments.
				mSearchFriendDB.syncSearchFriend(sql);
			} catch (Exception e) {
				e.printStackTrace();
				mSearchFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * After this call, this instance's helper reference is null, so callers must get a new
	 * instance from getInstance instead of keeping the old reference.
	 */
	public void closeDB() {
		synchronized (mObject) {
			if (mSearchFriendDB != null) {
				mSearchFriendDB.close();
				mSearchFriendDB = null;
				mSearchFriendDBImpl = null;
			}
		}
	}

}
