package com.elrara.call.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dial prefixes and the callback contact ("huibo"): the number prefixes put before a callback
 * (huibo) or direct (zhibo) call, shown (X) or hidden (Y) caller number, and the ids of the
 * callback contact that ContactDBControll writes into the phone's contacts, so it can replace it
 * and leave it out of the app's own contact list. Kept in the private "huibo" preferences.
 */
public class SettingPreference_ {

	private static final String NAME = "huibo";

	private static SharedPreferences get(Context mContext) {
		return mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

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

	/** Raw contact id of the callback contact, as looked up by its name and number. */
	public static long getHuiboRowId(Context mContext) {
		return get(mContext).getLong("rowId", -1);
	}

	public static void setHuiboRowId(Context mContext, long rowId) {
		get(mContext).edit().putLong("rowId", rowId).commit();
	}

	/** Raw contact id of the callback contact as its insert returned it. */
	public static long getHuiboRowId_(Context mContext) {
		return get(mContext).getLong("rowId_", -1);
	}

	public static void setHuiboRowId_(Context mContext, long rowId) {
		get(mContext).edit().putLong("rowId_", rowId).commit();
	}

	public static long getHuiboRowId_new_(Context mContext) {
		return get(mContext).getLong("rowId_new_", -1);
	}

	public static void setHuiboRowId_new_(Context mContext, long rowId) {
		get(mContext).edit().putLong("rowId_new_", rowId).commit();
	}

	/** Data row ids of the callback contact: name, numbers, photo. */
	public static List<String> getHuiboData(Context mContext) {
		return getList(mContext, "data");
	}

	public static void setHuiboData(Context mContext, List<String> lists) {
		setList(mContext, "data", lists);
	}

	public static List<String> getHuiboData_new(Context mContext) {
		return getList(mContext, "data_new");
	}

	public static void setHuiboData_new(Context mContext, List<String> lists) {
		setList(mContext, "data_new", lists);
	}

	/** Contact ids the app's contact list leaves out (the callback contacts). */
	public static Map<Long, Long> getHuiboRowIds(Context mContext) {
		Map<Long, Long> maps = new HashMap<Long, Long>();
		for (String entry : getList(mContext, "rowIds")) {
			String[] kv = entry.split(":");
			if (kv.length == 2) {
				maps.put(Long.parseLong(kv[0]), Long.parseLong(kv[1]));
			}
		}
		return maps;
	}

	public static void setHuiboRowIds(Context mContext, Map<Long, Long> maps) {
		List<String> lists = new ArrayList<String>();
		for (Map.Entry<Long, Long> entry : maps.entrySet()) {
			lists.add(entry.getKey() + ":" + entry.getValue());
		}
		setList(mContext, "rowIds", lists);
	}

	private static List<String> getList(Context mContext, String key) {
		List<String> lists = new ArrayList<String>();
		String value = get(mContext).getString(key, "");
		if (!TextUtils.isEmpty(value)) {
			for (String s : value.split(",")) {
				if (!TextUtils.isEmpty(s)) {
					lists.add(s);
				}
			}
		}
		return lists;
	}

	private static void setList(Context mContext, String key, List<String> lists) {
		get(mContext).edit().putString(key, lists == null ? "" : TextUtils.join(",", lists))
				.commit();
	}
}
