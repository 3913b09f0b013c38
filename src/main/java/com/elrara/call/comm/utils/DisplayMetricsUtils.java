/*
 * Caches one DisplayMetrics read from the first activity passed in; getDisplayMetrics returns null
 * until setDisplayMetrics is called, and later calls never refresh it.
 */
package com.elrara.call.comm.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayMetricsUtils {
	private static  DisplayMetrics mDisplayMetrics;
	public static void setDisplayMetrics(Activity mAcivity){
		if(null == mDisplayMetrics){
			mDisplayMetrics = new DisplayMetrics();
			mAcivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		}
	}
	public static DisplayMetrics getDisplayMetrics(){
		return mDisplayMetrics;
	}
}
