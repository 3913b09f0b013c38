package com.elrara.call.comm.utils;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * The phone's own calls.
 */
public class PhoneUtil {

	private static final String TAG = "PhoneUtil";

	/**
	 * Hangs up (or rejects) the phone's current cellular call; false when the system does not
	 * allow it.
	 */
	public static boolean endCall(Context mContext) {
		try {
			TelecomManager mTelecomManager = (TelecomManager) mContext
					.getSystemService(Context.TELECOM_SERVICE);
			return mTelecomManager != null && mTelecomManager.endCall();
		} catch (Exception e) {
			LogUtils.error(TAG, "[endCall]", e);
			return false;
		}
	}
}
