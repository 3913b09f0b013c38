// Stand-in for the UnionPay payment plugin (billing): the plugin is not installed on this host,
// so a payment can't start (PLUGIN_NOT_FOUND) and installing it does nothing; nothing is paid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static final int PLUGIN_VALID = 0;

	public static final int PLUGIN_NOT_FOUND = -1;

	public static final int PLUGIN_NEED_UPGRADE = 2;

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo,
			String mode) {
		return PLUGIN_NOT_FOUND;
	}

	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
