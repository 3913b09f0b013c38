/*
 * Picks a request count from the network type: 100 on Wi-Fi, 80 otherwise.
 */
package com.elrara.call.comm;

import android.content.Context;

import com.elrara.call.comm.utils.AndroidUtils;

public class Const {

    public static int getRequestNum(Context mContext) {
        return AndroidUtils.isWifi(mContext) ? 100 : 80;
    }

}
