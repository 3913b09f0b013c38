package com.elrara.call.comm.utils;

import android.util.Base64;

/**
 * Base64 text of a picture for form posts.
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
