/*
 * Lets a newly registered user top up with a card and then log in. The credentials come from the
 * "username" and "passwd" extras. chongzhi validates both card fields and sends payByPhoneCard. A
 * successful top-up clears the fields and calls confirm, which sends a login request. A successful
 * login stores the credentials in DomicallPreference and Account and opens MainActivity, while a
 * failed login goes back to LoginActivity. A settings reply hands off to UploadLogic with this
 * activity as its UpdateClient, and needUpload returns to LoginActivity. The back key also calls
 * confirm, so leaving the screen always attempts a login.
 */
package com.elrara.call.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.login.logic.UploadLogic;
import com.elrara.call.main.ui.MainActivity;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.LoginInfoModel;
import com.elrara.call.server.model.PrepaidInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;
import com.elrara.sip.Account;

public class RegisterChongzhiActivity extends BaseActivity implements UploadLogic.UpdateClient {

	/** 冲值号码 */
	private EditText cardnum;
	/** 冲值密码  */
	private EditText cardpaswd;
	/**
	 * Read once in onCreate and used for every login and top-up request.
	 */
	private String account, paswd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.register_chongzhi);
		// 初始化界面
		cardnum = (EditText) findViewById(R.id.chongzhi_phone);
		cardpaswd = (EditText) findViewById(R.id.chongzhi_paswd);
		
		account = getIntent().getStringExtra("username");
		paswd = getIntent().getStringExtra("passwd");
	}
	
	/** 确定按钮. */
	public void confirm(View v) {
		// Called by the button, by the back key and after a successful top-up; v is not used.
		LoadingProgress.showLoading(this, null);
		RequestImpl.login(this, mHandler, account, paswd);
	}
	
	/**
	 * 充值按钮.
	 * @param v 当前按钮
	 */
	public void chongzhi(View v) {
		// The button is disabled until validation fails or a top-up reply re-enables it.
		v.setClickable(false);
		if(TextUtils.isEmpty(cardnum.getText().toString())) {
			Toast.makeText(this, "请输入充值卡号!", 1).show();
			v.setClickable(true);
		} else if(TextUtils.isEmpty(cardpaswd.getText().toString())) {
			Toast.makeText(this, "请输入充值卡密码!", 1).show();
			v.setClickable(true);
		} else {
			RequestImpl.payByPhoneCard(this, mHandler, account, cardnum.getText().toString(), cardpaswd.getText().toString());
			LoadingProgress.showLoading(this, v);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.elrara.call.comm.ui.BaseActivity#handleMessage(com.elrara.call.server.model.BaseInfoModel)
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof PrepaidInfoModel) {
			if (baseInfoModel.isSuccess()) {
				Toast.makeText(this, "充值成功!", 1).show();
				cardnum.setText("");
				cardpaswd.setText("");
				confirm(null);
			} else {
				String toast_msg = "";
				// The first error code, if any, is prepended to the failure text, and both card
				// fields are cleared.
				if (baseInfoModel instanceof PrepaidInfoModel) {
					String[] errorCodes = baseInfoModel.getErrorCodes();
					if (errorCodes != null && errorCodes.length > 0) {
						toast_msg += errorCodes[0] + ",";
					}
					toast_msg += "充值失败!";
				cardnum.setText("");
				cardpaswd.setText("");
				}
				Toast.makeText(this, toast_msg, 1).show();
			}
			// The top-up button is re-enabled after both success and failure.
			findViewById(R.id.chongzhi).setClickable(true);
		}
		else if (baseInfoModel instanceof LoginInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// Credentials are saved to preferences and Account before MainActivity starts.
				DomicallPreference.setPasswd(this, paswd);
				DomicallPreference.setNum(this, account);
				Account.getInstance().setPaswd(this, paswd);
				Account.getInstance().setNum(this, account);
				DomicallPreference.setImage(this, ((LoginInfoModel) baseInfoModel).getImage());
				Intent intent = new Intent();
				intent.setClass(RegisterChongzhiActivity.this, MainActivity.class);
				intent.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
				startActivity(intent);
				finish();
			} else {
				String toast_msg = "";
				// On failure the toast shows the first error code, if any, and the user is sent
				// back to the login screen.
				String[] errorCodes = ((LoginInfoModel) baseInfoModel).getErrorCodes();
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg += errorCodes[0] + ",";
				}
				toast_msg += "用户登录失败！";
				Toast.makeText(this, toast_msg, 1).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (baseInfoModel instanceof SettingInfoModel) {
			if(baseInfoModel.isSuccess()) {
				try {
					DomicallPreference.setPasswd(this, paswd);
					DomicallPreference.setNum(this, account);
					// This activity is registered as the client before upload runs, so needUpload
					// can reach it.
					UploadLogic.getInstance().setUpdateClient(this);
					UploadLogic.getInstance().upload(mHandler, this, ((SettingInfoModel) baseInfoModel), true, true);
				} catch (Exception e) {
					// Any exception from the upload path falls back to a direct login, as does a
					// failed settings reply.
					e.printStackTrace();
					LoadingProgress.showLoading(this, null);
					RequestImpl.login(this, mHandler, account, paswd);
				}
			} else {
				LoadingProgress.showLoading(this, null);
				RequestImpl.login(this, mHandler, account, paswd);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of BACK is consumed here; every other event, including BACK key-up,
		// goes to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			confirm(null);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/* (non-Javadoc)
	 * @see com.elrara.call.login.logic.UploadLogic.UpdateClient#needUpload(java.lang.String, boolean)
	 */
	@Override
	public void needUpload(String url, boolean showUpdate) {
		Intent intent = new Intent(this, LoginActivity.class);
		// The login screen is started with FLAG_ACTIVITY_NEW_TASK before this activity finishes.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
}
