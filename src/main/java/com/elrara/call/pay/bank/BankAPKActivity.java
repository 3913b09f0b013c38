package com.elrara.call.pay.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.elrara.call.comm.dialog.MDialog;
import com.unionpay.UPPayAssistEx;

/**
 * 银联支付: pays an order number (tn) in the UnionPay plugin, which answers in onActivityResult
 * ("pay_result": success, fail or cancel); a paid order calls doSuccess.
 */
public class BankAPKActivity extends Activity {
	/** "00" UnionPay's live system, "01" its test system */
	private static final String mMode = "00";

	public void doBankPayPlugin(final Activity activity, String tn) {
		int ret = UPPayAssistEx.startPay(activity, null, null, tn, mMode);
		if (ret == UPPayAssistEx.PLUGIN_NEED_UPGRADE || ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			// 需要重新安装控件
			new MDialog.Builder(activity).setTitle("提示").setMessage("完成购买需要安装银联支付控件，是否安装？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UPPayAssistEx.installUPPayPlugin(activity);
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.getExtras() == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if ("success".equalsIgnoreCase(str)) {
			doSuccess();
		} else if ("fail".equalsIgnoreCase(str)) {
			Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
		} else if ("cancel".equalsIgnoreCase(str)) {
			Toast.makeText(this, "用户取消了支付", Toast.LENGTH_LONG).show();
		}
	}

	/** The plugin reported the order paid. */
	public void doSuccess() {
	}
}
