// Stand-in for the Alipay SDK (billing): there is no Alipay here, so every payment answers
// unpaid (6001, cancelled) and no money moves.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks as the SDK does, then answers the payment's result. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
