/*
 * Runs the personal settings screen. Each public method that takes a View opens one other screen
 * with an explicit Intent. Some of these open their screen only when a stored value is present or
 * the user is logged in. The about and help handlers send a title and a body text read from
 * DomicallPreference to the same reader screen. Logout opens nothing; it hands result code 10 back
 * to the caller and closes.
 */
package com.elrara.call.more.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.login.logic.PatchConst;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.member.ui.AccountRechargeActivity;
import com.elrara.call.member.ui.MemberDialDetailActivity;
import com.elrara.call.ui.R;

/**
 * 
 * 类描述：个人设置界面处理逻辑
 */
public class PersonSettingActivity extends BaseActivity {

	private static final String TAG = "PersonSettingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_person_setting);
	}

	public void back(View v) {
		finish();
	}

	/** 我的账户 */
	public void myaccount(View v) {
		Intent mIntent = new Intent(PersonSettingActivity.this,
				MAccountActivity.class);
		startActivity(mIntent);
	}

	/** 余额充值 */
	public void more_money(View v) {
		Intent mIntent = new Intent(PersonSettingActivity.this,
				AccountRechargeActivity.class);
		startActivity(mIntent);
	}

	/** 高级设置 */
	public void more_setting(View v) {
		Intent mIntent = new Intent(PersonSettingActivity.this,
				HighSettingActivity.class);
		startActivity(mIntent);
	}

	/** 关于My */
	public void about(View v) {
		// The about screen opens only when the stored about text is non-empty. If it is null or
		// empty, the tap does nothing. The preference is read twice: once to test it and once to
		// pass it on.
		if (!TextUtils.isEmpty(DomicallPreference
				.getAbout(PersonSettingActivity.this))) {
			Intent mIntent = new Intent(PersonSettingActivity.this,
					InfoReadActivity.class);
			// Both reader launches use the extras keys title and content. Keep them in step with
			// the keys the reader screen reads.
			mIntent.putExtra("title", getResources().getString(
					R.string.more_about_me1));
			mIntent.putExtra("content",
					DomicallPreference.getAbout(PersonSettingActivity.this));
			startActivity(mIntent);
		}
	}

	/** 帮助中心 */
	public void helpcenter(View v) {
		Intent mIntent = new Intent(PersonSettingActivity.this,
				InfoReadActivity.class);
		mIntent.putExtra("title",
				getResources().getString(R.string.more_help_center));
		// Unlike the about handler, help opens even when the stored text is empty.
		mIntent.putExtra("content",
				DomicallPreference.getHelperCenter(PersonSettingActivity.this));
		startActivity(mIntent);
	}

	/** 修改用户信息 */
	public void modify_user(View v) {
		try {
			// The target class is resolved at runtime and can throw ClassNotFoundException. When
			// it does, the stack trace is printed and no screen opens. The userinfo flag travels
			// with the Intent.
			Intent mIntent = new Intent(PersonSettingActivity.this,
					PatchConst.getUploadInfo());
			mIntent.putExtra("userinfo", true);
			startActivity(mIntent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 通话记录 */
	public void calllog(View v) {
		Intent mIntent = new Intent(PersonSettingActivity.this,
				MemberDialDetailActivity.class);
		startActivity(mIntent);
	}

	/** 修改密码 */
	public void moditifypaswd(View v) {
		// When the user is not logged in, the tap does nothing.
		if (MainLogic.getInstance().isLogin(PersonSettingActivity.this)) {
			Intent mIntent = new Intent(PersonSettingActivity.this,
					ModitifyPasswd.class);
			startActivity(mIntent);
		}
	}

	/** 找回密码 */
	public void searchpasswd(View v) {
		// Uses the same login check as the change-password handler, so logged-out users get no
		// screen here either.
		if (MainLogic.getInstance().isLogin(PersonSettingActivity.this)) {
			Intent mIntent = new Intent(PersonSettingActivity.this,
					FindPasswd.class);
			startActivity(mIntent);
		}
	}

	/** 退出登录 */
	public void logout(View v) {
		// The activity that started this one for a result receives code 10, which lets it tell a
		// logout apart from a plain back press.
		setResult(10);
		finish();
	}
}
