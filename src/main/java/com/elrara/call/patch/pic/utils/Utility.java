package com.elrara.call.patch.pic.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers of the picture screens.
 */
public class Utility {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
