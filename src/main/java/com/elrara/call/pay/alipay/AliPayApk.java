/*
 * Pays an order through the Alipay SDK. alipay builds a quoted key=value order string, signs it
 * with RSA over SHA-1 using the app's private key, and appends the URL-encoded signature and the
 * sign type. It then runs the SDK's blocking pay on a new thread. The SDK's answer text is posted
 * to the handler given to setmHandler, so setmHandler must be called before alipay. One shared
 * instance holds that handler for every caller.
 */
package com.elrara.call.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.android.app.sdk.AliPay;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.pay.alipay.help.Keys;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * @description 支付宝客户端(SDK)支付: the order is signed with the app's key and paid in the
 *              Alipay SDK; its answer goes to the handler as message 1 (obj: the answer text).
 */
public class AliPayApk {
	private static final String TAG = "AliPayApk";
	/** what of the pay answer */
	public static final int RQF_PAY = 1;

	private static AliPayApk aliPayApk = null;

	private Handler mHandler;

	public static AliPayApk getInstance() {
		if (aliPayApk == null) {
			aliPayApk = new AliPayApk();
		}
		return aliPayApk;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void alipay(final Activity activity, String subject, String body, String price,
			String notifyUrl, String outTradeNo) {
		String info = getOrderInfo(subject, body, price, notifyUrl, outTradeNo);
		// The signature covers exactly the unsigned string in info, so nothing may be added to
		// info after signing. Base64 output can contain +, / and =, which is why it is
		// URL-encoded. If signing fails, sign returns an empty string and the order still goes out
		// with an empty sign.
		final String orderInfo = info + "&sign=\"" + URLEncoder.encode(sign(info)) + "\"&sign_type=\"RSA\"";
		LogUtils.debug(TAG, "[alipay] " + orderInfo);
		// Copied into a final local so the thread posts to the handler that was current at this
		// call. A later setmHandler does not redirect this payment's answer.
		final Handler handler = mHandler;
		// 支付宝SDK的pay会阻塞, 放到线程里
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay(activity, handler).pay(orderInfo);
				LogUtils.debug(TAG, "[alipay] result " + result);
				// With no handler set, the answer is only logged.
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(RQF_PAY, result));
				}
			}
		}.start();
	}

	private String getOrderInfo(String subject, String body, String price, String notifyUrl,
			String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		// Each append closes the previous value's quote and opens the next, so the result reads
		// partner="..."&out_trade_no="..." through it_b_pay="1m", with every value in double
		// quotes.
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"").append(outTradeNo);
		sb.append("\"&subject=\"").append(subject);
		sb.append("\"&body=\"").append(body);
		sb.append("\"&total_fee=\"").append(price);
		// Only notify_url is URL-encoded here; subject, body and price go in as given.
		sb.append("\"&notify_url=\"").append(URLEncoder.encode(notifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller=\"").append(Keys.DEFAULT_SELLER);
		sb.append("\"&it_b_pay=\"1m\"");
		return sb.toString();
	}

	/** RSA (SHA1) signature of the order with the app's private key; "" without a key. */
	private String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(Keys.PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP gives the signature without the line breaks that Base64.DEFAULT would
			// insert.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.debug(TAG, "[sign] " + e);
			return "";
		}
	}
}
