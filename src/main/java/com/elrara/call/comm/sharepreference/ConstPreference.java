/*
 * Builds per-account preference file names by appending the cached login number to a base name.
 * The number is loaded lazily from the login store, and setLoginNum keeps the cache current.
 */
package com.elrara.call.comm.sharepreference;

import android.content.Context;
import android.text.TextUtils;

public class ConstPreference {

    public static final String NAME_PROFILE = "profile";
    public static final String NAME_SETTING = "setting";

    private static String login_num = "";

    /**
     * If no number is stored, this returns "profile_" and keeps rereading until one appears.
     */
    public static String getProfileName(Context mContext) {
        if (TextUtils.isEmpty(login_num)) {
            login_num = DomicallPreference.getNum(mContext);
        }
        return NAME_PROFILE + "_" + login_num;
    }

    public static String getSettingName(Context mContext) {
        if (TextUtils.isEmpty(login_num)) {
            login_num = DomicallPreference.getNum(mContext);
        }
        return NAME_SETTING + "_" + login_num;
    }

    public static void setLoginNum(String loginNum) {
        login_num = loginNum;
    }
}
