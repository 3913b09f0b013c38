package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.server.model.FriendInfoModel;
import com.elrara.call.server.model.MsgInfoModel;
import com.elrara.call.server.model.NewInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat message store: the msg table of IMDBHelper. One row per message; "new" is 1 while an
 * incoming message is unread, "come" 0 for received and 1 for sent, "sendStatus" 1 sending, 2
 * sent, 3 failed, "date" the server timestamp in ms, "time" the seconds of a voice note or call.
 * Texts (nick, sign, content) are stored URL-encoded. Access holds the IMDBHelper lock, like
 * FriendDBImpl.
 */
public class MsgDBImpl {
	private static MsgDBImpl mMsgDBImpl;
	private IMDBHelper mHelper;
	private Object mObject = IMDBHelper.mObject_;

	private Context mContext;

	private MsgDBImpl(Context context) {
		mContext = context.getApplicationContext();
		mHelper = new IMDBHelper(mContext);
	}

	public static MsgDBImpl getInstance(Context context) {
		synchronized (MsgDBImpl.class) {
			if (mMsgDBImpl == null) {
				mMsgDBImpl = new MsgDBImpl(context);
			}
		}
		return mMsgDBImpl;
	}

	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * Returns the row id of the new message.
	 */
	public long insertMsg(MsgInfoModel msg) {
		synchronized (mObject) {
			ContentValues cv = new ContentValues();
			cv.put("ninckname", IMDBHelper.encodeValue(msg.getNick()));
			cv.put("sign", "");
			cv.put("content", IMDBHelper.encodeValue(msg.getContent()));
			cv.put("account", msg.getAccount());
			cv.put("head", msg.getImage());
			cv.put("date", TextUtils.isEmpty(msg.getTimestamp()) ? "" + System.currentTimeMillis()
					: msg.getTimestamp());
			cv.put("new", msg.getRead());
			cv.put("type", msg.getType());
			cv.put("come", msg.getCome());
			cv.put("time", msg.getHoldtime());
			cv.put("sendStatus", msg.getSendStatus());
			cv.put("lat", msg.getLat());
			cv.put("lng", msg.getLng());
			return db().insert(IMDBHelper.MSG_TABLE_NAME, null, cv);
		}
	}

	/**
	 * After a send: the status, the server time and, for a picture, the server's picture name.
	 */
	public void updateMsgSendStatus(int id, int sendStatus, String timestamp, String image) {
		synchronized (mObject) {
			ContentValues cv = new ContentValues();
			cv.put("sendStatus", sendStatus);
			if (!TextUtils.isEmpty(timestamp)) {
				cv.put("date", timestamp);
			}
			if (!TextUtils.isEmpty(image)) {
				cv.put("content", IMDBHelper.encodeValue(image));
			}
			db().update(IMDBHelper.MSG_TABLE_NAME, cv, "_id=?", new String[] { "" + id });
		}
	}

	public void updateMsgReadStatus(String account) {
		synchronized (mObject) {
			ContentValues cv = new ContentValues();
			cv.put("new", 0);
			db().update(IMDBHelper.MSG_TABLE_NAME, cv, "account=?", new String[] { account });
		}
	}

	/**
	 * The friend's new nick, sign and head on the messages of the conversation.
	 */
	public void updateMsgInfo(FriendInfoModel friend) {
		synchronized (mObject) {
			ContentValues cv = new ContentValues();
			cv.put("ninckname", IMDBHelper.encodeValue(friend.getName()));
			cv.put("sign", IMDBHelper.encodeValue(friend.getSign()));
			cv.put("head", friend.getImage());
			db().update(IMDBHelper.MSG_TABLE_NAME, cv, "account=?",
					new String[] { friend.getAccount() });
		}
	}

	/**
	 * The messages of one conversation, oldest first. The caller closes the cursor.
	 */
	public Cursor getMsgOne(String account) {
		synchronized (mObject) {
			return db().rawQuery("select * from msg where account=? order by _id asc",
					new String[] { account });
		}
	}

	/**
	 * The conversations: the last message of each account, newest first, with its unread count
	 * as "c". The caller closes the cursor.
	 */
	public Cursor getMsgList() {
		synchronized (mObject) {
			return db().rawQuery("select m.*, (select count(*) from msg n where n.account=m.account"
					+ " and n.new=1) as c from msg m where m._id in (select max(_id) from msg"
					+ " group by account) order by m._id desc", null);
		}
	}

	public int getUnreadCount() {
		return count("select count(*) from msg where new=1", null);
	}

	public int getUnreadCount(String account) {
		return count("select count(*) from msg where new=1 and account=?", new String[] { account });
	}

	private int count(String sql, String[] args) {
		synchronized (mObject) {
			Cursor mCursor = db().rawQuery(sql, args);
			try {
				return mCursor.moveToFirst() ? mCursor.getInt(0) : 0;
			} finally {
				AndroidUtils.closeCursor(mCursor);
			}
		}
	}

	/**
	 * The picture names of a conversation (type 2), oldest first.
	 */
	public List<String> getPics(String account) {
		synchronized (mObject) {
			List<String> pics = new ArrayList<String>();
			Cursor mCursor = db().rawQuery(
					"select content from msg where account=? and type=2 order by _id asc",
					new String[] { account });
			while (mCursor.moveToNext()) {
				pics.add(IMDBHelper.decodeValue(mCursor.getString(0)));
			}
			AndroidUtils.closeCursor(mCursor);
			return pics;
		}
	}

	public void deleteMsgById(int id) {
		synchronized (mObject) {
			db().delete(IMDBHelper.MSG_TABLE_NAME, "_id=?", new String[] { "" + id });
		}
	}

	public void deleteMsgByAccount(String account) {
		synchronized (mObject) {
			db().delete(IMDBHelper.MSG_TABLE_NAME, "account=?", new String[] { account });
		}
	}

	/**
	 * Keeps the news conversation row (type 11, under the user's own number) on the latest news
	 * entry; its "sign" holds the unread count shown on the row.
	 */
	public void setNewList(NewInfoModel.NewList newList, int count) {
		synchronized (mObject) {
			String account = DomicallPreference.getNum(mContext);
			db().delete(IMDBHelper.MSG_TABLE_NAME, "account=? and type=11", new String[] { account });
			ContentValues cv = new ContentValues();
			cv.put("account", account);
			cv.put("ninckname", IMDBHelper.encodeValue(newList.getTitle()));
			cv.put("content", IMDBHelper.encodeValue(newList.getContent()));
			cv.put("head", newList.getImage());
			cv.put("date", newList.getTime());
			cv.put("sign", "" + count);
			cv.put("type", 11);
			cv.put("come", 0);
			cv.put("new", 0);
			db().insert(IMDBHelper.MSG_TABLE_NAME, null, cv);
		}
	}

	public void closeDB() {
		synchronized (MsgDBImpl.class) {
			mHelper.close();
			mMsgDBImpl = null;
		}
	}
}
