package com.elrara.call.comm.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * The phone's own (GSM) calls.
 */
public class PhoneUtil {

	private static final String TAG = "PhoneUtil";

	/**
	 * Hangs up (or rejects) the phone's current call: TelecomManager from API 28, the hidden
	 * ITelephony before. False when nothing was ended or the system refused.
	 */
	@SuppressWarnings("deprecation")
	public static boolean endCall(Context mContext) {
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				TelecomManager mTelecomManager = (TelecomManager) mContext
						.getSystemService(Context.TELECOM_SERVICE);
				return mTelecomManager.endCall();
			}
			TelephonyManager mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
			getITelephony.setAccessible(true);
			Object iTelephony = getITelephony.invoke(mTelephonyManager);
			return (Boolean) iTelephony.getClass().getMethod("endCall").invoke(iTelephony);
		} catch (Exception e) {
			LogUtils.error(TAG, "[endCall]", e);
		}
		return false;
	}
}
