/*
 * Works out album thumbnail widths from the screen width: three per row after 87dp of margins, or
 * two per row after 85dp; init must run before either value is read.
 */
package com.elrara.call.search;

import android.content.Context;

import com.elrara.call.comm.utils.AndroidUtils;

public class Const_Search {

	// 相册图片宽度
	public static int IMAGE_WIDTH_THREE=0;
	public static int IMAGE_WIDTH_TWO=0;

	public static void init(Context mContext) {
		int screenwidth = mContext.getResources().getDisplayMetrics().widthPixels;
		IMAGE_WIDTH_THREE = (int) ((screenwidth - AndroidUtils.dip2px(mContext, 87.0F)) / 3.0F);
		IMAGE_WIDTH_TWO = (int) ((screenwidth - AndroidUtils.dip2px(mContext, 85.0F)) / 2.0F);
	}

}
