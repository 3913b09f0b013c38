package com.elrara.call.pay.alipay;

/**
 * @description 支付宝 wap 支付
 */
public class AliPayWap {
	/**
	 * The class defines only this tag and has no behavior.
	 */
	public static final String TAG = "AliPayWap";
}
