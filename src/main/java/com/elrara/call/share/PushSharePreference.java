package com.elrara.call.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push settings kept across starts: the tag (the agent) last registered with the push service, so
 * a connection change registers it again only when the agent differs.
 */
public class PushSharePreference {

	public static final String PUSH = "push_info";

	public static void setTag(Context mContext, String tag) {
		SharedPreferences.Editor mEditor = mContext.getSharedPreferences(PUSH,
				Context.MODE_PRIVATE).edit();
		mEditor.putString("tag", tag);
		mEditor.commit();
	}

	/**
	 * Returns "" until a tag has been registered.
	 */
	public static String getTag(Context mContext) {
		return mContext.getSharedPreferences(PUSH, Context.MODE_PRIVATE).getString(
				"tag", "");
	}
}
