/*
 * Paging and face-count constants, plus the same request size rule as Const: 100 on Wi-Fi, 80
 * otherwise.
 */
package com.elrara.call.comm;

import android.content.Context;

import com.elrara.call.comm.utils.AndroidUtils;

public class Const_patch {
    
    /** 30 */
    public static final int EVERY_PAGET_COUNT = 30;
    
    public static final int FACE_ALL_COUNT = 102;
    
    public static final int FACE_PAGE_COUNT = 5;
    
    public static int getRequestNum(Context mContext) {
        return AndroidUtils.isWifi(mContext) ? 100 : 80;
    }

}
