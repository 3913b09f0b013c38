/*
 * Wraps a FriendDB in a process-wide singleton and runs each database call while holding the lock
 * IMDBHelper.mObject_, so friend-table work from different threads runs one call at a time. Each
 * method forwards to the FriendDB method of the same name. On any exception it prints the trace,
 * closes the FriendDB and rethrows the error wrapped in an unchecked IllegalArgumentException.
 * closeDB closes the FriendDB and clears the singleton, so the next getInstance builds a new one.
 */
package com.elrara.call.db;

import android.content.Context;
import android.database.Cursor;

import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.List;
import java.util.Map;

public class FriendDBImpl {
	private FriendDB mFriendDB;
	private static FriendDBImpl mFriendDBImpl;
	/**
	 * Lock object shared with IMDBHelper, so these calls also wait on any other code that
	 * synchronises on IMDBHelper.mObject_.
	 */
	private Object mObject = IMDBHelper.mObject_;
	
	private FriendDBImpl(Context context){
		mFriendDB = new FriendDB(context);
	}
	
	/**
	 * Only the Context of the first call after start-up or after closeDB reaches FriendDB; later
	 * calls ignore their argument and return the cached instance.
	 */
	public static FriendDBImpl getInstance(Context context){
		synchronized (FriendDBImpl.class) {
			FriendDBImpl instance = mFriendDBImpl;
			if(instance == null){
				instance = new FriendDBImpl(context);
				mFriendDBImpl = instance;
			}
			return instance;
		}
	}
	public String syncFriend(FriendInfoModel friendinfo,Map<String,String> m){
		synchronized (mObject) {
			try {
				return mFriendDB.syncFriend(friendinfo,m);
			} catch (Exception e) {
				e.printStackTrace();
				// The FriendDB is closed but still referenced, so later calls go to the same
				// object.
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	public void addFriend(FriendInfoModel friendinfo,Map<String,String> m){
		synchronized (mObject) {
			try {
				mFriendDB.addFriend(friendinfo,m);
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	/**
	 * 更新会话列表的最后一条发送的消息内容 和 最后一条消息发送的时间
	 * @param friend
	 */
	public void updateMsgInfo(FriendInfoModel friend){
		synchronized (mObject) {
			try {
				mFriendDB.updateMsgInfo(friend);
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * The lock covers only building the Cursor, not the caller's later reads from it or its
	 * closing.
	 */
	public Cursor queryFriendCursor(String relationId){
		synchronized (mObject) {
			try {
				return mFriendDB.queryFriendCursor(relationId);
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	
	public void addFriend(AddFriendInfoModel mFriendInfoModel,Map<String, String> everyPageMap,int count) {
		synchronized (mObject) {
			try {
				mFriendDB.addFriend(mFriendInfoModel, everyPageMap, count);
				
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * As with queryFriendCursor, rows are read from the returned Cursor outside the lock.
	 */
	public Cursor getFriendList(){
		synchronized (mObject) {
			try {
				return mFriendDB.getFriendList();
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	public List<FriendInfoModel> getFriendList_(){
		synchronized (mObject) {
			try {
				return mFriendDB.getFriendList_();
			} catch (Exception e) {
				e.printStackTrace();
				mFriendDB.close();
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * 删除用户
	 * @param account
	 */
	public boolean deleteFriendInfoByAccount(String account) {
		synchronized (mObject) {
			try {
				return mFriendDB.deleteFriendInfoByAccount(account);
			} catch (Exception e) {
				 e.printStackTrace();
				 mFriendDB.close();
				 throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * 获取昵称
	 * @param account
	 * @return
	 */
	public String getNickName(String account){
		synchronized (mObject) {
			try {
				return mFriendDB.getNickName(account);
			} catch (Exception e) {
				 e.printStackTrace();
				 mFriendDB.close();
				 throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * The null check makes a second call do nothing. Clearing mFriendDBImpl makes the next
	 * getInstance create a fresh FriendDB.
	 */
	public void closeDB(){
		synchronized (mObject) {
			if(mFriendDB != null){
				mFriendDB.close();
				mFriendDB = null;
				mFriendDBImpl = null;
			}
		}
	}
}
