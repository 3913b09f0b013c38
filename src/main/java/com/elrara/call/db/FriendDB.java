/*
 * Keeps the local friend table in step with friend data from the server and reads it back for
 * display, using the database and the encodeValue/decodeValue helpers from IMDBHelper. syncFriend
 * and both addFriend overloads replace a friend's row by deleting it by account and inserting it
 * again, storing a one-character index letter looked up in a map the caller supplies, and then
 * broadcast FRIEND.SYNC_FRIEND_END. syncFriend also updates msg rows and returns a script of
 * record_friend updates that it does not run; the caller executes it. getFriendList_ reads the
 * rows back in firstletter order and sets the letter only on the first friend of each letter
 * group.
 */
package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.AddFriendInfoModel;
import com.elrara.call.server.model.FriendInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDB extends IMDBHelper {
	private static final String TAG = "IMDBHelperFriendDB";
	private Context mContext;

	public FriendDB(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal in the
	 * record_friend script; a null value becomes the text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Converts every argument to its String form for execSQL binding, so a char letter binds as a
	 * one-character string and a null binds as the text null, not as SQL NULL.
	 */
	private static Object[] toBindArgs(Object... values) {
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Applies a whole server friend list in one transaction and returns the record_friend
	 * statements, each ending in a semicolon, for the caller to run. It returns an empty string
	 * without opening the database or broadcasting when the list is null or empty. Once the list
	 * has entries, map must be non-null.
	 */
	String syncFriend(FriendInfoModel mfriendInfoModel, Map<String, String> map)
			throws Exception {
		LogUtils.debug(TAG, "sync friend start");
		if (mfriendInfoModel == null || mfriendInfoModel.getLists() == null
				|| mfriendInfoModel.getLists().size() == 0) {
			LogUtils.debug(TAG, "sync friend end null");
			return "";
		}
		LogUtils.debug(TAG, "sync friend start maps size " + map.size());
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		StringBuilder mStringBuilder = new StringBuilder();
		try {
		// the letter is kept from the previous friend when no mapping exists
		char letter = '#';
		List<FriendInfoModel> listFriendInfoModels = mfriendInfoModel.getLists();
		for (FriendInfoModel info : listFriendInfoModels) {
			// Status -1 removes the friend: its row is deleted, and the script sets
			// record_friend.invite to '1' unless it is already 1 or 0.
			if (info.getStatus() == -1) {
				db.execSQL("delete from friend where num=?",
						toBindArgs(info.getAccount()));
				mStringBuilder
						.append("update record_friend set invite ='1' where account ='"
								+ escapeLiteral(info.getAccount())
								+ "' and invite !='1' and invite!='0'"
								+ ";");
				continue;
			} else {
				// Any other status sets the account's record_friend invite to '3' and replaces the
				// friend row by a delete followed by an insert, so an account listed twice keeps
				// only its last entry.
				mStringBuilder
						.append("update record_friend set invite = '3' where account='"
								+ escapeLiteral(info.getAccount()) + "'" + ";");
				db.execSQL("delete from friend where num=?",
						toBindArgs(info.getAccount()));
				// The lookup key is the first character of the name, or of the account when the
				// name is empty; an empty account in that case throws
				// StringIndexOutOfBoundsException.
				String pinyin = TextUtils.isEmpty(info.getName()) ? ""
						+ info.getAccount().charAt(0)
						: (info.getName().charAt(0) + "");
				if (map.containsKey(pinyin)) {
					letter = map.get(pinyin).charAt(0);
				}
				// Only codes up to 90 ('Z') are kept: '#' (35) and upper-case letters pass, while
				// a mapped 'a' (97) is stored as '0'.
				if (letter < 0 || letter > 90) {
					letter = '0';
				}
				// Copies the name, sign and head onto this account's msg rows, with name and sign
				// encoded the same way as in the friend row.
				db.execSQL(
						"update msg set ninckname =?, sign=?,head=? where account =?",
						toBindArgs(encodeValue(info.getName()),
								encodeValue(info.getSign()), info.getImage(),
								info.getAccount()));

				mStringBuilder
						.append("update record_friend set nickename ='"
								+ escapeLiteral(encodeValue(info.getName()))
								+ "', sign='"
								+ escapeLiteral(encodeValue(info.getSign()))
								+ "',head='"
								+ escapeLiteral(info.getImage())
								+ "',sex='"
								+ escapeLiteral(info.getSex())
								+ "',age='"
								+ escapeLiteral(info.getAge())
								+ "',province='"
								+ escapeLiteral(info.getProvince())
								+ "',city='"
								+ escapeLiteral(info.getCity())
								+ "' where account ='" + escapeLiteral(info.getAccount()) + "'" + ";");
				// Positional insert in which the null lets the id be assigned; the 14 arguments,
				// name through lng, must stay in the friend table's column order.
				db.execSQL(
						"insert into friend values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						toBindArgs(encodeValue(info.getName()),
								encodeValue(info.getSign()), info.getAccount(),
								info.getImage(), letter, info.getRelationId(),
								info.getStatus(), info.getSex(), info.getAge(),
								info.getProvince(), info.getCity(),
								info.getOnline(), info.getLat(), info.getLng()));
			}
		}
		db.setTransactionSuccessful();
		} finally {
			// Rolls back unless setTransactionSuccessful ran and closes the database in both
			// cases; an exception skips the broadcast and the return.
			db.endTransaction();
			db.close();
		}
		mContext.sendBroadcast(new Intent(
				ConstantsDB.FRIEND.SYNC_FRIEND_END));
		LogUtils.debug(TAG, "sync friend end");
		return mStringBuilder.toString();
	}

	/**
	 * Builds a model from every friend row, decoding name and sign, and returns null only when the
	 * cursor is null. Because getFriendList orders rows by firstletter, setting the letter only
	 * for the first row of each upper-cased letter marks where each group begins.
	 */
	List<FriendInfoModel> getFriendList_() throws Exception {
		Cursor cursor = getFriendList();
		List<FriendInfoModel> friendInfo = null;
		LogUtils.debug(TAG, "[getFriendList_] start get friendInfo");
		if (cursor != null) {
			friendInfo = new ArrayList<FriendInfoModel>();
			Map<String, String> maps = new HashMap<String, String>();
			FriendInfoModel friendInfoModel = null;
			while (cursor.moveToNext()) {
				friendInfoModel = new FriendInfoModel();
				String pinyin = cursor.getString(cursor
						.getColumnIndex("firstletter"));
				friendInfoModel
						.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				friendInfoModel.setName(decodeValue(cursor.getString(cursor
						.getColumnIndex("ninckname"))));
				friendInfoModel.setSign(decodeValue(cursor.getString(cursor
						.getColumnIndex("sign"))));
				friendInfoModel.setAccount(cursor.getString(cursor
						.getColumnIndex("num")));
				friendInfoModel.setImage(cursor.getString(cursor
						.getColumnIndex("head")));
				friendInfoModel.setRelationId(cursor.getInt(cursor
						.getColumnIndex("relationId")));
				friendInfoModel.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				friendInfoModel.setSex(cursor.getInt(cursor
						.getColumnIndex("sex")));
				friendInfoModel.setAge(cursor.getInt(cursor
						.getColumnIndex("age")));
				friendInfoModel.setProvince(cursor.getString(cursor
						.getColumnIndex("province")));
				friendInfoModel.setCity(cursor.getString(cursor
						.getColumnIndex("city")));
				friendInfoModel.setOnline(cursor.getLong(cursor
						.getColumnIndex("online")));
				friendInfoModel.setLat(cursor.getDouble(cursor
						.getColumnIndex("lat")));
				friendInfoModel.setLng(cursor.getDouble(cursor
						.getColumnIndex("lng")));
				// Anything other than an ASCII letter becomes '#', including an empty value and
				// the '0' fallback the writers store. Example: rows ordered '#','0','B','B' get
				// the letter '#' on the first row and 'B' on the third, because '#' (35) and '0'
				// (48) both sort before the letters.
				char letter = TextUtils.isEmpty(pinyin) ? '#' : pinyin.charAt(0);
				if ((letter > 'Z' || letter < 'A')
						&& (letter > 'z' || letter < 'a')) {
					letter = '#';
				}
				if (!maps.containsKey((letter + "").toUpperCase())) {
					maps.put((letter + "").toUpperCase(),
							(letter + "").toUpperCase());
					friendInfoModel.setLetter((letter + "").toUpperCase());
				}

				friendInfo.add(friendInfoModel);
			}
			maps.clear();
			LogUtils.debug(TAG, "[getFriendList_] end get friendInfo size "
					+ friendInfo.size());
			AndroidUtils.closeCursor(cursor);
		}
		return friendInfo;
	}

	/**
	 * True when at least one friend row with this account was deleted.
	 */
	boolean deleteFriendInfoByAccount(String account) throws Exception {
		LogUtils.debug(TAG, "[deleteFriendInfoByAccount] ");
		return getWritableDatabase().delete("friend", "num=?",
				new String[] { account }) > 0;
	}

	/**
	 * Writes to the friend table, not to msg: it changes only name, sign, head, sex, lat and lng
	 * for the account and does nothing when no row matches.
	 */
	void updateMsgInfo(FriendInfoModel mFriendInfoModel)
			throws Exception {
		LogUtils.debug(TAG, "[updateMsgInfo] start");
		ContentValues cv = new ContentValues();
		cv.put("ninckname", encodeValue(mFriendInfoModel.getName()));
		cv.put("sign", encodeValue(mFriendInfoModel.getSign()));
		cv.put("head", mFriendInfoModel.getImage());
		cv.put("sex", mFriendInfoModel.getSex());
		cv.put("lat", mFriendInfoModel.getLat());
		cv.put("lng", mFriendInfoModel.getLng());
		getWritableDatabase().update("friend", cv, "num=?",
				new String[] { mFriendInfoModel.getAccount() });
		LogUtils.debug(TAG, "[updateMsgInfo] end");
	}

	/**
	 * Substring match on nickname or account through LIKE, so a % or _ inside query also acts as a
	 * wildcard; the caller must close the returned cursor.
	 */
	Cursor queryFriendCursor(String query) throws Exception {
		LogUtils.debug(TAG, "[queryFriendCursor] start");
		String pattern = "%" + query + "%";
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from friend where ninckname like ? or num like ?",
				new String[] { pattern, pattern });
		LogUtils.debug(TAG, "[queryFriendCursor] end");
		return cursor;
	}

	/**
	 * Returns null when no cursor comes back, an empty string when no friend has this account, and
	 * otherwise the decoded nickname of the first match.
	 */
	String getNickName(String num) throws Exception {
		LogUtils.debug(TAG, "[getNickName] start");
		String ninckname = null;
		Cursor cursor = getReadableDatabase().rawQuery(
				"select ninckname from friend where num =?",
				new String[] { String.valueOf(num) });
		if (cursor != null) {
			ninckname = "";
			if (cursor.moveToFirst()) {
				ninckname = decodeValue(cursor.getString(cursor
						.getColumnIndex("ninckname")));
			}
			AndroidUtils.closeCursor(cursor);
		} else {
			LogUtils.debug(TAG, "[getNickName] end null");
			return null;
		}
		LogUtils.debug(TAG, "[getNickName] end");
		return ninckname;
	}

	/**
	 * Rows are sorted by firstletter, which the grouping in getFriendList_ depends on; the caller
	 * owns the cursor and must close it.
	 */
	Cursor getFriendList() throws Exception {
		LogUtils.debug(TAG, "[getFriendList] start ");
		return getReadableDatabase().rawQuery(
				"select * from friend order by firstletter asc", null);
	}

	/**
	 * Replaces a single friend's row the same way syncFriend does, but without a transaction, msg
	 * update or record_friend script. The letter starts at '#' on every call, so an unmapped name
	 * stores '#', and only the insert path broadcasts.
	 */
	void addFriend(FriendInfoModel mfriendInfoModel,
			Map<String, String> map) throws Exception {
		LogUtils.debug(TAG, "[addFriend] start ");
		SQLiteDatabase db = getWritableDatabase();
		char letter = '#';
		if (mfriendInfoModel.getStatus() == -1) {
			db.execSQL("delete from friend where num=?",
					toBindArgs(mfriendInfoModel.getAccount()));
		} else {
			db.execSQL("delete from friend where num=?",
					toBindArgs(mfriendInfoModel.getAccount()));
			String pinyin = TextUtils.isEmpty(mfriendInfoModel.getName()) ? ""
					+ mfriendInfoModel.getAccount().charAt(0) : (mfriendInfoModel
					.getName().charAt(0) + "");
			if (map.containsKey(pinyin)) {
				letter = map.get(pinyin).charAt(0);
			}
			if (letter < 0 || letter > 90) {
				letter = '0';
			}
			db.execSQL(
					"insert into friend values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					toBindArgs(encodeValue(mfriendInfoModel.getName()),
							encodeValue(mfriendInfoModel.getSign()),
							mfriendInfoModel.getAccount(),
							mfriendInfoModel.getImage(), letter,
							mfriendInfoModel.getRelationId(),
							mfriendInfoModel.getStatus(),
							mfriendInfoModel.getSex(),
							mfriendInfoModel.getAge(),
							mfriendInfoModel.getProvince(),
							mfriendInfoModel.getCity(),
							mfriendInfoModel.getOnline(),
							mfriendInfoModel.getLat(),
							mfriendInfoModel.getLng()));
			mContext.sendBroadcast(new Intent(
					ConstantsDB.FRIEND.SYNC_FRIEND_END));
		}
		LogUtils.debug(TAG, "[addFriend] end");
	}

	void addFriend(AddFriendInfoModel mfriendInfoModel,
			Map<String, String> map, int status) throws Exception {
		LogUtils.debug(TAG, "[addFriend1] start");
		SQLiteDatabase db = getWritableDatabase();
		char letter = '#';
		// The status argument takes the place of a model status; -1 only deletes the row.
		if (status == -1) {
			db.execSQL("delete from friend where num=?",
					toBindArgs(mfriendInfoModel.getAccount()));
		} else {
			db.execSQL("delete from friend where num=?",
					toBindArgs(mfriendInfoModel.getAccount()));
			String pinyin = TextUtils.isEmpty(mfriendInfoModel.getName()) ? ""
					+ mfriendInfoModel.getAccount().charAt(0) : (mfriendInfoModel
					.getName().charAt(0) + "");
			if (map.containsKey(pinyin)) {
				letter = map.get(pinyin).charAt(0);
			}
			if (letter < 0 || letter > 90) {
				letter = '0';
			}
			// Online, lat and lng are fixed at 0, 0.1 and 0.1 instead of being read from the
			// model.
			db.execSQL(
					"insert into friend values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					toBindArgs(encodeValue(mfriendInfoModel.getName()),
							encodeValue(mfriendInfoModel.getSign()),
							mfriendInfoModel.getAccount(),
							mfriendInfoModel.getImage(), letter,
							mfriendInfoModel.getRelationId(), status,
							mfriendInfoModel.getSex(),
							mfriendInfoModel.getAge(),
							mfriendInfoModel.getProvince(),
							mfriendInfoModel.getCity(), 0, 0.1, 0.1));
			mContext.sendBroadcast(new Intent(
					ConstantsDB.FRIEND.SYNC_FRIEND_END));
		}
		LogUtils.debug(TAG, "[addFriend1] end");
	}

	FriendInfoModel getOneFriend(String account) throws Exception {
		LogUtils.debug(TAG, "[getOneFriend] start");
		Cursor cursor = getWritableDatabase().rawQuery(
				"select * from friend where num =?",
				new String[] { String.valueOf(account) });
		AndroidUtils.closeCursor(cursor);
		FriendInfoModel mFriendInfoModel = null;
		LogUtils.debug(TAG, "[getOneFriend] end");
		return mFriendInfoModel;
	}
}
