/*
 * Shows the account screen. It first fills the balance, package name and expiry from the values
 * kept in DomicallPreference. It then sends queryUserInfo with the stored number and password,
 * passing mHandler, and shows a loading indicator over the balance. The reply arrives in
 * handleMessage: a successful UserInfoModel replaces the balance with the server's money, and a
 * failure keeps the shown values and gives a toast. The buttons open the tariff search, or
 * MemberDialDetailActivity with type 1 or 2.
 */
package com.elrara.call.more.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.DateUtils;
import com.elrara.call.member.ui.MemberDialDetailActivity;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.UserInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

/**
 * 我的账户: number, nickname, balance, package and its expiry (queryUserInfo); leads to the
 * tariff search, the pay log and the prize log.
 */
public class MAccountActivity extends BaseActivity {

	private TextView money, taocan, dateline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_item);
		((TextView) findViewById(R.id.account)).setText(DomicallPreference.getNum(this));
		((TextView) findViewById(R.id.nickName)).setText(SettingPreference.getNickName(this));
		money = (TextView) findViewById(R.id.monery);
		taocan = (TextView) findViewById(R.id.more_taocan);
		dateline = (TextView) findViewById(R.id.dateline);
		// the values kept from the last reply first, then the server's
		showAccount(DomicallPreference.getOtherMoney(this));
		RequestImpl.queryUserInfo(this, mHandler, DomicallPreference.getNum(this),
				DomicallPreference.getPasswd(this));
		LoadingProgress.showLoading(this, money);
	}

	/**
	 * The package and the expiry always come from the preferences; only the balance is passed in.
	 * So a server reply changes the balance shown, while the package and expiry still show the
	 * kept values.
	 */
	private void showAccount(String otherMoney) {
		money.setText(otherMoney);
		taocan.setText(DomicallPreference.getSuiteName(this));
		String validTime = DomicallPreference.getValidTime(this);
		// validTime is used only when it is all digits. It is then read as a long and formatted by
		// DateUtils.longToDate. An empty or non-numeric value, such as "abc", leaves the expiry
		// line blank.
		if (!TextUtils.isEmpty(validTime) && TextUtils.isDigitsOnly(validTime)) {
			dateline.setText(DateUtils.longToDate(Long.parseLong(validTime)));
		} else {
			dateline.setText("");
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		// The base class gets each reply first. Only UserInfoModel replies are handled here, and
		// other models are ignored.
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof UserInfoModel) {
			if (baseInfoModel.isSuccess()) {
				showAccount(((UserInfoModel) baseInfoModel).getMoney());
			} else {
				Toast.makeText(this, "获取账户信息失败!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/** 资费查询 */
	public void tariff(View v) {
		startActivity(new Intent(this, TariffSearchActivity.class));
	}

	/** 充值记录 */
	public void payLog(View v) {
		// The pay log and the prize log open the same detail screen. Only the "type" extra
		// differs: 1 here, 2 for the prize log.
		startActivity(new Intent(this, MemberDialDetailActivity.class).putExtra("type", 1));
	}

	/** 中奖记录 */
	public void prizeLog(View v) {
		startActivity(new Intent(this, MemberDialDetailActivity.class).putExtra("type", 2));
	}

	public void back(View v) {
		finish();
	}
}
