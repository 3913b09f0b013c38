/*
 * Changes the login password. confirm checks the three fields locally, keeps the new password in
 * newPaswd, and sends moditifyPaswd with the stored number and the old and new passwords. A
 * loading indicator is shown on the pressed button. On a successful ModitifyInfoModel reply, the
 * new password is written to DomicallPreference and to the SIP Account, and the screen closes. A
 * failure is passed to error with the text 密码修改失败！.
 */
package com.elrara.call.more.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.ModitifyInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.elrara.sip.Account;

/**
 * 修改密码: the old password, the new one twice; the server checks the old one.
 */
public class ModitifyPasswd extends BaseActivity {

	/** 旧密码 */
	private EditText oldnum;

	/** 新密码 */
	private EditText newnum;

	/** 确认新密码 */
	private EditText retrynum;

	/** the new password while the request runs */
	private String newPaswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moditify_passwd);
		oldnum = (EditText) findViewById(R.id.oldnum);
		newnum = (EditText) findViewById(R.id.newnum);
		retrynum = (EditText) findViewById(R.id.retrynum);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 确定按钮事件
	 */
	public void confirm(View v) {
		String old = oldnum.getText().toString();
		String paswd = newnum.getText().toString();
		// The checks stop at the first failure, in this order: old password empty, new password
		// empty, the two new ones differ. The confirmation field is only compared, so leaving it
		// empty fails as a mismatch.
		if (TextUtils.isEmpty(old)) {
			Toast.makeText(this, "请输入旧密码！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(paswd)) {
			Toast.makeText(this, "请输入新密码！", Toast.LENGTH_LONG).show();
		} else if (!paswd.equals(retrynum.getText().toString())) {
			Toast.makeText(this, "两次输入的新密码不一致！", Toast.LENGTH_LONG).show();
		} else {
			// Kept in a field so handleMessage stores the password that was sent, even if the text
			// field is edited before the reply arrives.
			newPaswd = paswd;
			RequestImpl.moditifyPaswd(this, mHandler, DomicallPreference.getNum(this), old, paswd);
			LoadingProgress.showLoading(this, v);
		}
	}

	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof ModitifyInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// the stored login and the SIP account take the new password
				DomicallPreference.setPasswd(this, newPaswd);
				Account.getInstance().setPaswd(this, newPaswd);
				Toast.makeText(this, "密码修改成功！", Toast.LENGTH_LONG).show();
				finish();
			} else {
				error(baseInfoModel, "密码修改失败！");
			}
		}
	}
}
