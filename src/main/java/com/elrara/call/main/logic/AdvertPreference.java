/*
 * Static helpers that keep two integer indices and one boolean in the private "advert" preferences
 * file. Each call opens the file by name. Writes go through commit, which saves synchronously; its
 * success result is not checked.
 */
package com.elrara.call.main.logic;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvertPreference {

    private static final String NAME = "advert";

    public static void setAdvertNum(Context mContext, int index) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("index", index);
        mEditor.commit();
    }

    public static int gerAdvertNum(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns 0 when no index has been stored yet.
        return mSharedPreferences.getInt("index", 0);
    }

    public static void setWelcomeAdvertNum(Context mContext, int index) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("welcomeindex", index);
        mEditor.commit();
    }

    public static int getWelcomeAdvertNum(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Stored under its own key, so it is separate from the "index" value above.
        return mSharedPreferences.getInt("welcomeindex", 0);
    }

    public static void setForground(Context mContext, boolean forground) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("forground", forground);
        mEditor.commit();
    }

    public static boolean isForground(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns true when nothing has been stored.
        return mSharedPreferences.getBoolean("forground", true);
    }
}
