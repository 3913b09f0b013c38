/*
 * Lets the user pay a recharge amount through one of several channels, hiding any channel whose
 * SettingPreference flag is "0". The alipay, alipay_apk and blank buttons each set ailpyType and
 * request an order with getCreatePay. A successful CreatePayInfoModel puts its out id into a
 * what=2 message for handler, which branches on ailpyType: it opens a web payment page, calls
 * AliPayApk, or requests a bank order number that goes to doBankPayPlugin. When the SDK reports
 * success through payHandler, or doSuccess is called, the stored out_trade_no is checked with
 * getPayStatus. A successful PayStatusInfoModel shows a toast and closes the screen. The yidong,
 * liantong and dianxin buttons hand off to IpPayActivity.
 */
package com.elrara.call.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseBankActivity;
import com.elrara.call.member.widget.AccountRechargeItemView;
import com.elrara.call.pay.alipay.AliPayApk;
import com.elrara.call.pay.alipay.help.Result;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CreatePayInfoModel;
import com.elrara.call.server.model.PayStatusInfoModel;
import com.elrara.call.server.model.YiLianInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.server.task.Constants;
import com.elrara.call.ui.R;

public class PayActivity extends BaseBankActivity {
	private AccountRechargeItemView member_zhifubao;
	private AccountRechargeItemView member_zhifubao_apk;
	private AccountRechargeItemView member_blank;
	private AccountRechargeItemView member_pay_yidong;
	private AccountRechargeItemView member_pay_liantong;
	private AccountRechargeItemView member_pay_dianxin;
	private String money;
	private String promotId;
	private String out_trade_no;
	/**
	 * Set by the button that was pressed and read when the order id arrives. A second button press
	 * before the reply changes which branch handles it.
	 */
	private int ailpyType = 1;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// Kept in a field so payHandler and doSuccess can later ask for the status of this
				// same order.
				out_trade_no = msg.obj.toString();
				if (ailpyType == 1) {
					// Builds base +
					// "/pay/alipayWeb.action?out_trade_no=O&account=N&agent=A&money=M", with each
					// value appended as it stands.
					StringBuffer mStringBuffer = new StringBuffer();
					mStringBuffer.append(Constants.getBaseUrl(PayActivity.this));
					mStringBuffer.append("/pay/alipayWeb.action");
					mStringBuffer.append("?out_trade_no=");
					mStringBuffer.append(msg.obj.toString());
					mStringBuffer.append("&account=");
					mStringBuffer.append(DomicallPreference.getNum(PayActivity.this));
					mStringBuffer.append("&agent=");
					mStringBuffer.append(DomicallPreference.getAgent(PayActivity.this));
					mStringBuffer.append("&money=");
					mStringBuffer.append(money);
					Intent intent = new Intent(PayActivity.this, AilpayWapActivity.class);
					intent.putExtra("url", mStringBuffer.toString());
					intent.putExtra("title", getResources().getString(
							R.string.member_zhifubao));
					startActivity(intent);
				} else if (ailpyType == 2) {
					String notifyurl = Constants.getBaseUrl(PayActivity.this)
							+ "/pay/alipaySDKNotify.action";
					// One timestamp goes into both the subject and the body, so the two strings
					// are identical.
					long time = System.currentTimeMillis();
					AliPayApk.getInstance().alipay(PayActivity.this,
							"话费充值" + time, "话费充值" + time, "" + money, notifyurl,
							msg.obj.toString());
				} else  if(ailpyType==3){
					// Asks for a bank order number. The YiLianInfoModel reply is handled in
					// handleMessage(BaseInfoModel).
					RequestImpl.yinlian(PayActivity.this, mHandler, msg
							.obj.toString(), DomicallPreference.getNum(PayActivity.this), money);
					LoadingProgress.showLoading(PayActivity.this, null);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge_pay);
		// Registers payHandler with the AliPayApk singleton before any SDK payment can start, so
		// its results arrive at this activity.
		AliPayApk.getInstance().setmHandler(payHandler);
		// Both extras are null if the caller did not supply them.
		money = getIntent().getStringExtra("money");
		promotId = getIntent().getStringExtra("promotId");
		member_zhifubao = (AccountRechargeItemView) findViewById(R.id.member_zhifubao);
		member_zhifubao_apk = (AccountRechargeItemView) findViewById(R.id.member_zhifubao_apk);
		member_blank = (AccountRechargeItemView) findViewById(R.id.member_blank);
		member_pay_yidong = (AccountRechargeItemView) findViewById(R.id.member_pay_yidong);
		member_pay_liantong = (AccountRechargeItemView) findViewById(R.id.member_pay_liantong);
		member_pay_dianxin = (AccountRechargeItemView) findViewById(R.id.member_pay_dianxin);
		// Each channel stays visible unless its flag equals exactly "0".
		if (SettingPreference.getYeepay(this).equals("0")) {
			member_pay_yidong.setVisibility(View.GONE);
			member_pay_dianxin.setVisibility(View.GONE);
			member_pay_liantong.setVisibility(View.GONE);
		}
		if (SettingPreference.getYinlian(this).equals("0")) {
			member_blank.setVisibility(View.GONE);
		}
		if (SettingPreference.getAlipay(this).equals("0")) {
			member_zhifubao.setVisibility(View.GONE);
		}
		if (SettingPreference.getAlipaySdk(this).equals("0")) {
			member_zhifubao_apk.setVisibility(View.GONE);
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Same flow as alipay, but passes "10" as the last argument and marks the order for the bank
	 * branch (ailpyType 3).
	 */
	public void blank(View v) {
		ailpyType = 3;
		RequestImpl.getCreatePay(this, mHandler, DomicallPreference.getNum(this),
				promotId, "10");
		LoadingProgress.showLoading(PayActivity.this, null);
	}

	/**
	 * The three carrier buttons differ only in the type extra (1, 2 or 3) passed to IpPayActivity
	 * together with promotId.
	 */
	public void yidong(View v) {
		Intent intent = new Intent(this, IpPayActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("promotId", promotId);
		startActivity(intent);
	}

	public void liantong(View v) {
		Intent intent = new Intent(this, IpPayActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("promotId", promotId);
		startActivity(intent);
	}

	public void dianxin(View v) {
		Intent intent = new Intent(this, IpPayActivity.class);
		intent.putExtra("type", 3);
		intent.putExtra("promotId", promotId);
		startActivity(intent);
	}

	/**
	 * Passes "7" to getCreatePay and selects the web-page branch (ailpyType 1); alipay_apk passes
	 * "8".
	 */
	public void alipay(View v) {
		ailpyType = 1;
		RequestImpl.getCreatePay(this, mHandler, DomicallPreference.getNum(this),
				promotId, "7");
		LoadingProgress.showLoading(PayActivity.this, null);
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel.isSuccess()) {
			// These checks are independent ifs, so a model that matches none of the three types is
			// ignored.
			if (baseInfoModel instanceof CreatePayInfoModel) {
				handler.sendMessage(handler.obtainMessage(2,
						((CreatePayInfoModel) baseInfoModel).getOutid()));

			}
			if (baseInfoModel instanceof PayStatusInfoModel) {
				Toast.makeText(this, "充值成功!", Toast.LENGTH_LONG).show();
				finish();
			}
			if (baseInfoModel instanceof YiLianInfoModel) {
				// An empty order number counts as a failure even when the request itself
				// succeeded.
				if (TextUtils.isEmpty(((YiLianInfoModel) baseInfoModel).getTn())) {
					Toast.makeText(this, "获取订单号失败!", Toast.LENGTH_LONG).show();
				} else {
					
					doBankPayPlugin(this,
							((YiLianInfoModel) baseInfoModel).getTn());
				}
			}

		} else {
			// Each failure toast puts the first error code, if any, before a fixed message: codes
			// {"E1","E2"} give "E1,获取订单号失败!".
			String toast_msg = "";

			if (baseInfoModel instanceof CreatePayInfoModel) {
				String[] errorCodes = ((CreatePayInfoModel) baseInfoModel)
						.getErrorCodes();
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg = toast_msg + errorCodes[0] + ",";
				}
				toast_msg = toast_msg + "获取订单号失败!";
				Toast.makeText(this, toast_msg, Toast.LENGTH_LONG).show();
			}
			if (baseInfoModel instanceof PayStatusInfoModel) {
				String[] errorCodes = ((PayStatusInfoModel) baseInfoModel)
						.getErrorCodes();
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg = toast_msg + errorCodes[0] + ",";
				}
				toast_msg = toast_msg + "充值失败,如果支付成功请联系商家!";
				Toast.makeText(this, toast_msg, Toast.LENGTH_LONG).show();
			}
			
			if (baseInfoModel instanceof YiLianInfoModel) {
				String[] errorCodes = ((YiLianInfoModel) baseInfoModel)
						.getErrorCodes();
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg = toast_msg + errorCodes[0] + ",";
				}
				toast_msg = toast_msg + "获取订单号失败!";
				Toast.makeText(this, toast_msg, Toast.LENGTH_LONG).show();
			}
		}

	}

	public void alipay_apk(View v) {
		ailpyType = 2;
		RequestImpl.getCreatePay(this, mHandler, DomicallPreference.getNum(this),
				promotId, "8");
		LoadingProgress.showLoading(PayActivity.this, null);
	}

	/**
	 * Result parses the SDK's string in msg.obj. For what=1, only a result code of "9000" goes on
	 * to the server status check; any other code shows the result status. For what=2, the result
	 * text is shown.
	 */
	Handler payHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1: {

				if (result.getRs().equals("9000")) {
					RequestImpl.getPayStatus(PayActivity.this, mHandler,
							out_trade_no);
					LoadingProgress.showLoading(PayActivity.this, null);
				} else {
					Toast.makeText(PayActivity.this, result.getResultStatus(),
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 2: {
				Toast.makeText(PayActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Does the same status check as the "9000" branch of payHandler, for the order id saved when
	 * the order was created.
	 */
	@Override
	public void doSuccess() {
		super.doSuccess();
		RequestImpl.getPayStatus(PayActivity.this, mHandler, out_trade_no);
		LoadingProgress.showLoading(PayActivity.this, null);
	}
	


}
