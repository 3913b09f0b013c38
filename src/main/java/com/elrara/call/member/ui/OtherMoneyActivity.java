/*
 * Shows the user's account number and a balance from DomicallPreference, then refreshes the
 * balance from the server. onCreate fills the views from stored preferences and posts an empty
 * message to mhandler 10 ms later. mhandler sends queryUserInfo with the stored number and
 * password and shows the loading indicator. handleMessage(BaseInfoModel) then replaces the balance
 * with the server's value and fills in the suite name and, when present, the validity date; on
 * failure it shows a toast instead.
 */
package com.elrara.call.member.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

public class OtherMoneyActivity extends BaseActivity {
	private TextView account;
	private TextView othermoney;
	private TextView dateline;
	private TextView detail;
	private TextView jifen;
	/**
	 * The request runs from this handler, so it starts only after onCreate has returned and the
	 * views, including account, which anchors the loading indicator, are set up.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			RequestImpl.queryUserInfo(OtherMoneyActivity.this, mHandler, DomicallPreference.getNum(OtherMoneyActivity.this), DomicallPreference.getPasswd(OtherMoneyActivity.this));
			LoadingProgress.showLoading(OtherMoneyActivity.this, account);
		};
	};
	/**
	 * Always gives two decimals but no forced integer digit: 12.5 becomes "12.50" and 0.5 becomes
	 * ".50".
	 */
	private java.text.DecimalFormat fnum = new java.text.DecimalFormat("###.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_money_search);
		account = (TextView) findViewById(R.id.account);
		othermoney = (TextView) findViewById(R.id.other_money);
		dateline = (TextView) findViewById(R.id.dateline);
		detail = (TextView) findViewById(R.id.detail);
		jifen = (TextView) findViewById(R.id.jifen);
		account.setText(DomicallPreference.getNum(this));
		// parseDouble throws NumberFormatException if the stored amount is empty or not numeric.
		othermoney.setText(String.format(getResources().getString(R.string.dial_other_money),
				fnum.format(java.lang.Double.parseDouble(DomicallPreference.getOtherMoney(OtherMoneyActivity.this)))));
		mhandler.sendEmptyMessageDelayed(0, 10);
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (!baseInfoModel.isSuccess()) {
			Toast.makeText(this, "获取余额失败!", Toast.LENGTH_LONG).show();
		} else {
			othermoney.setText(String.format(getResources().getString(R.string.dial_other_money), fnum.format(java.lang.Double
					.parseDouble(((UserInfoModel) baseInfoModel).getMoney()))));
			detail.setText(DomicallPreference.getSuiteName(OtherMoneyActivity.this));
			// The date is written only when a validity time is stored; otherwise dateline keeps
			// its layout text.
			if (!TextUtils.isEmpty(DomicallPreference.getValidTime(OtherMoneyActivity.this))) {
				dateline.setText(DateUtils.longToDate(Long.parseLong(DomicallPreference.getValidTime(OtherMoneyActivity.this))));
			}
		}
	}

	public void back(View v) {
		finish();
	}

}
