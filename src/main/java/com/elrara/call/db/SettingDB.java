/*
 * Keeps named long values, used here as timestamps, in the setting table with one row per key, and
 * offers a getter and a setter for each of four keys. Setters only update rows that already exist,
 * and getters fall back to a fixed default. A row for a key must therefore already be in the table
 * before a value set for it can be read back.
 */
package com.elrara.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrara.call.comm.utils.AndroidUtils;

/**
 * @注释: 设置数据
 * 
 */
public class SettingDB extends SettingDBHelper {

	public SettingDB(Context mContext) {
		super(mContext);
	}

	void setTimeStamp_addfriend(Context mContext, long time) throws Exception {
		setValue("time_add_friend", time);
	}

	long getTimeStamp_addfriend(Context mContext) throws Exception {
		return getValue("time_add_friend");
	}

	void setTimeStamp_getfriend(Context mContext, long time) throws Exception {
		setValue("time_get_friend", time);
	}

	long getTimeStamp_getnews(Context mContext) throws Exception {
		return getValue("time_get_news");
	}

	void setTimeStamp_getnews(Context mContext, long time) throws Exception {
		setValue("time_get_news", time);
	}

	long getTimeStamp_getfriend(Context mContext) throws Exception {
		return getValue("time_get_friend");
	}

	void setTimeStamp_msg(Context mContext, long time) throws Exception {
		setValue("time_msg", time);
	}

	long getTimeStamp_msg(Context mContext) throws Exception {
		return getValue("time_msg");
	}

	/**
	 * @注释: 设置
	 * @param key
	 * @param value
	 */
	void setValue(String key, long value) throws Exception {
		ContentValues mValues = new ContentValues();
		mValues.put("value", value);
		// update changes only an existing row for the key. If no such row exists, nothing is
		// stored and no error is raised, so a later getValue still returns the default.
		getWritableDatabase().update("setting", mValues,
				"key = '" + key + "'", null);
	}

	/**
	 * @注释: 获取时间
	 * @param key
	 * @return
	 */
	long getValue(String key) throws Exception {
		// 默认时间 1997-01-01 00:00 (UTC+8)
		long defalt_value = 852048000000L;
		// Returns the value from the first matching row. With no row, or a null cursor, the
		// default above is returned.
		Cursor mCursor = getReadableDatabase().rawQuery(
				"select value from setting where key ='" + key + "'",
				null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				defalt_value = mCursor.getLong(0);
			}
			AndroidUtils.closeCursor(mCursor);
		}
		return defalt_value;
	}

}
