/*
 * Keeps the callback contact's bookkeeping in its own private preference file, separate from the
 * app settings, and each setter commits at once. Lists go through getList and putList as
 * comma-joined text, and the rowids map goes through them too, as "key:value" pieces. Getters
 * return "" or -1 when nothing is stored, so callers must treat -1 as "no contact written yet".
 * This class has no setters for the huibo and zhibo access numbers.
 */
package com.elrara.call.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the callback ("huibo") contact that ContactDBControll writes into the phone's contacts
 * stands: its contact ids, which the contact sync skips, and its data row ids, which the next
 * write updates or deletes. Lists are kept as comma-separated text.
 */
public class SettingPreference_ {

	private static final String HUIBO = "huibo_info";

	private static SharedPreferences get(Context mContext) {
		return mContext.getSharedPreferences(HUIBO, Context.MODE_PRIVATE);
	}

	private static void putLong(Context mContext, String key, long value) {
		get(mContext).edit().putLong(key, value).commit();
	}

	private static List<String> getList(Context mContext, String key) {
		List<String> lists = new ArrayList<String>();
		// split(",") on an unset or empty value gives one empty piece, and splitting "a,,b" gives
		// an empty middle piece; the isEmpty check drops both, so a missing key reads as an empty
		// list.
		for (String s : get(mContext).getString(key, "").split(",")) {
			if (!TextUtils.isEmpty(s)) {
				lists.add(s);
			}
		}
		return lists;
	}

	/**
	 * A null list is stored as "", which reads back as an empty list. An element that itself holds
	 * a comma comes back as two elements.
	 */
	private static void putList(Context mContext, String key, List<String> lists) {
		get(mContext).edit().putString(key, lists == null ? "" : TextUtils.join(",", lists)).commit();
	}

	// 回拨/直拨接入号 (DialLogic)
	public static String getHuiboX(Context mContext) {
		return get(mContext).getString("huiboX", "");
	}

	public static String getHuiboY(Context mContext) {
		return get(mContext).getString("huiboY", "");
	}

	public static String getZhiboX(Context mContext) {
		return get(mContext).getString("zhiboX", "");
	}

	public static String getZhiboY(Context mContext) {
		return get(mContext).getString("zhiboY", "");
	}

	// 回拨联系人的contact id (addHuibo)
	public static long getHuiboRowId(Context mContext) {
		// -1 means no callback contact id has been stored.
		return get(mContext).getLong("rowid", -1);
	}

	public static void setHuiboRowId(Context mContext, long rowid) {
		putLong(mContext, "rowid", rowid);
	}

	// 回拨联系人的raw contact id, 下次写入前删除
	public static long getHuiboRowId_(Context mContext) {
		// -1 here means there is no raw contact left to delete before the next write.
		return get(mContext).getLong("rowid_", -1);
	}

	public static void setHuiboRowId_(Context mContext, long rowid) {
		putLong(mContext, "rowid_", rowid);
	}

	// addHuibo_ 写入的联系人
	public static long getHuiboRowId_new_(Context mContext) {
		return get(mContext).getLong("rowid_new_", -1);
	}

	public static void setHuiboRowId_new_(Context mContext, long rowid) {
		putLong(mContext, "rowid_new_", rowid);
	}

	/**
	 * Contact ids that the sync leaves out; never null.
	 */
	public static Map<Long, Long> getHuiboRowIds(Context mContext) {
		Map<Long, Long> maps = new HashMap<Long, Long>();
		for (String s : getList(mContext, "rowids")) {
			// Each piece is "contactId:value"; for example, "12:34" maps 12 to 34.
			String[] kv = s.split(":");
			// A piece without a colon, such as "12", maps to 0. A non-numeric piece makes
			// Long.valueOf throw NumberFormatException, so a bad stored value fails the whole
			// read.
			maps.put(Long.valueOf(kv[0]), kv.length > 1 ? Long.valueOf(kv[1]) : 0L);
		}
		return maps;
	}

	public static void setHuiboRowIds(Context mContext, Map<Long, Long> maps) {
		List<String> lists = new ArrayList<String>();
		if (maps != null) {
			for (Map.Entry<Long, Long> e : maps.entrySet()) {
				// The pieces follow the HashMap's iteration order, so the stored order carries no
				// meaning; reading them back rebuilds the same map.
				lists.add(e.getKey() + ":" + e.getValue());
			}
		}
		putList(mContext, "rowids", lists);
	}

	// data ids: name, numbers, then photo
	public static List<String> getHuiboData(Context mContext) {
		return getList(mContext, "data");
	}

	public static void setHuiboData(Context mContext, List<String> lists) {
		putList(mContext, "data", lists);
	}

	public static List<String> getHuiboData_new(Context mContext) {
		return getList(mContext, "data_new");
	}

	public static void setHuiboData_new(Context mContext, List<String> lists) {
		putList(mContext, "data_new", lists);
	}
}
