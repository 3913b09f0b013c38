/*
 * Runs the sign-up screen, which first asks the server for settings and then validates and sends a
 * registration. onCreate hides the card and verification-code rows and posts message 0 to handler,
 * which starts the settings request. The settings reply, handled in handleMessage, decides whether
 * those rows are shown and whether their values are required. A successful code request starts a
 * one-second Timer whose task decrements time and posts to timehandler to update the button. A
 * successful registration posts message 2, which opens the class given by
 * PatchConst.getUploadInfo() with the phone and password and then finishes. mTimer is replaced on
 * each code success and cancelled in onDestroy.
 */
package com.elrara.call.login.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.login.logic.PatchConst;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CheckNumInfoModel;
import com.elrara.call.server.model.RegisterInfoModel;
import com.elrara.call.server.model.SettingInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity{

	/** 手机号*/
	private EditText register_phone;
	/** 密码输入框 */
	private EditText register_paswd;
	/** 冲值卡输入号码框 */
	private EditText cardnum;
	/** 冲值卡输入密码框*/
	private EditText cardpaswd;
	/** 获取验证码按钮 */
	private Button checknum_btn;
	/** 验证码输入框 */
	private EditText cheknum;
	/** 确认密码输入框 */
	private EditText register_retry_paswd;
	/**
	 * Rows for card number, card password and verification code, each with a divider line; all are
	 * hidden in onCreate and the settings reply may show them.
	 */
	private LinearLayout linearLayout_card, linearLayout_card_line, linearLayout_cardpaswd, linearLayout_cardpaswd_line, linearLayout_code, linearLayout_code_line;

	/** 验证码信息 */
	private long time = 60;
	/**
	 * Replaced with a new Timer on each successful code request, because a cancelled
	 * java.util.Timer cannot take new tasks.
	 */
	private Timer mTimer;
	/**
	 * When true, confirm rejects an empty code; onCreate sets it false and the settings reply sets
	 * it from getVerycode.
	 */
	private boolean isRegisterCode = true;
	/**
	 * A value of 1 requires card number and password and sends registerByCard; any other value
	 * sends plain register. It stays 0 until a settings reply succeeds.
	 */
	private int needCard = 0;
	/**
	 * Only message 0 is handled; onCreate sends it once so the settings request starts after
	 * onCreate returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RequestImpl.settingRequest(RegisterActivity.this, mHandler);
				LoadingProgress.showLoading(RegisterActivity.this, null);
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * CheckTask runs on the Timer thread, so it posts here to change views on the main thread.
	 * what 0 is a countdown tick, 1 returns the credentials as a result, 2 opens the next screen.
	 */
	private Handler timehandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The first task runs with no delay, so the first text shows 59; after 60 ticks
				// time is 0 and the text switches to the retry string with the button clickable
				// again.
				checknum_btn.setText(String.format(getResources().getString(R.string.check_num_other_times), time));
				if (time <= 0) {
					checknum_btn.setText(getResources().getString(R.string.more_check_get));
					checknum_btn.setClickable(true);
				}
				break;
			case 1:
				// Hands the typed phone and password back to the caller with result code 1.
				Intent intent = new Intent();
				intent.putExtra("username", register_phone.getText().toString());
				intent.putExtra("passwd", register_paswd.getText().toString());
				setResult(1, intent);
				finish();
				break;
			case 2:
				
				try {
					// If the class cannot be loaded the stack trace is printed and the activity
					// still finishes without opening anything.
					Intent chongzhi = new Intent(RegisterActivity.this, PatchConst.getUploadInfo());
					chongzhi.putExtra("num", register_phone.getText().toString());
					chongzhi.putExtra("paswd", register_paswd.getText().toString());
					chongzhi.putExtra("isShowPush", getIntent().getBooleanExtra("isShowPush", false));
					startActivity(chongzhi);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.register);
		// 初始化界面
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_paswd = (EditText) findViewById(R.id.register_paswd);
		
		cardnum = (EditText) findViewById(R.id.register_card);
		cardpaswd = (EditText) findViewById(R.id.register_card_paswd);
		linearLayout_card = (LinearLayout) findViewById(R.id.chongzhi_cardnum_linear);
		linearLayout_card_line = (LinearLayout) findViewById(R.id.chongzhi_cardnum_linear_line);
		linearLayout_cardpaswd = (LinearLayout) findViewById(R.id.chongzhi_pasword_linear);
		linearLayout_cardpaswd_line = (LinearLayout) findViewById(R.id.chongzhi_pasword_linear_line);
		
		// 验证码
		checknum_btn = (Button) findViewById(R.id.checknum_btn);
		cheknum = (EditText) findViewById(R.id.cheknum);
		
		linearLayout_code = (LinearLayout) findViewById(R.id.linearLayout_code);
		linearLayout_code_line = (LinearLayout) findViewById(R.id.linearLayout_code_line);
		
		register_retry_paswd = (EditText) findViewById(R.id.register_retry_paswd);
				
		// 初始化状态
		linearLayout_code.setVisibility(View.GONE);
		linearLayout_code_line.setVisibility(View.GONE);
		linearLayout_card.setVisibility(View.GONE);
		linearLayout_card_line.setVisibility(View.GONE);
		linearLayout_cardpaswd.setVisibility(View.GONE);
		linearLayout_cardpaswd_line.setVisibility(View.GONE);
		
		// 默认不可能需要注册验证码
		isRegisterCode = false;
		mTimer = new Timer();
		checknum_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		handler.sendEmptyMessage(0);
	}
	
	/** 
	 * 返回按钮.
	 * @param v 当前按钮
	 */
	public void back(View v) {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back(null);
	}

	/**
	 * 获取验证码.
	 * @param v 当前按钮
	 */
	public void getCheck(View v) {
		if (TextUtils.isEmpty(register_phone.getText().toString())) {
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
		} else {
			LoadingProgress.showLoading(this, v);
			RequestImpl.getCheckNum(this, mHandler, register_phone.getText().toString());
		}
	}
	
	/**
	 * 确认注册.
	 * @param v 当前按钮
	 */
	public void confirm(View v) {
		if(TextUtils.isEmpty(register_phone.getText().toString())) {
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
		} else if (!AndroidUtils.isRealyNum(this, register_phone.getText().toString()) && !getPackageName().equals("com.niuniuka.call")) {
			Toast.makeText(this, "请输入合法的手机号!", Toast.LENGTH_SHORT).show();
		} else if (isRegisterCode && TextUtils.isEmpty(cheknum.getText().toString())) { 
			Toast.makeText(this, "请输入验证码！", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(register_paswd.getText().toString())) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(register_retry_paswd.getText().toString())) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
		} else if(!register_paswd.getText().toString().equals(register_retry_paswd.getText().toString())) {
			Toast.makeText(this, "请输确保两次密码一致！", Toast.LENGTH_LONG).show();
		} else {
			// Card fields are checked only after the common checks pass; return keeps the request
			// from being sent.
			if(needCard == 1) {
				if(TextUtils.isEmpty(cardnum.getText().toString())) {
					Toast.makeText(this, getResources().getString(R.string.register_chongzhi_phone_hint), Toast.LENGTH_LONG).show();
					return;
				} else if(TextUtils.isEmpty(cardpaswd.getText().toString())) {
					Toast.makeText(this, getResources().getString(R.string.register_chongzhi_pswd_hint), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// 注册
			// 显示loadding动画
			 LoadingProgress.showLoading(this, v);
			String checkCode = cheknum.getText().toString();
			// An empty code, such as when the code row is hidden, is sent as "1".
			if(TextUtils.isEmpty(checkCode)) {
				checkCode = "1";
			}
			if(needCard == 1) {
				RequestImpl.registerByCard(this, mHandler, register_phone.getText().toString(), register_paswd.getText().toString(), checkCode, cardnum.getText().toString(), cardpaswd.getText().toString());
			} else {
				RequestImpl.register(this, mHandler, register_phone.getText().toString(), register_paswd.getText().toString(), checkCode);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.elrara.call.comm.ui.BaseActivity#handleMessage(com.elrara.call.server.model.BaseInfoModel)
	 */
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		super.handleMessage(baseInfoModel);
		if (baseInfoModel instanceof CheckNumInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// The countdown restarts at 60; the old timer is cancelled so two tasks never
				// decrement time together, then ticks are scheduled every 1000 ms starting now.
				time = 60;
				mTimer.cancel();
				mTimer = new Timer();
				mTimer.schedule(new CheckTask(), 0, 1000);
				// Stays unclickable until the countdown reaches 0 in timehandler.
				checknum_btn.setClickable(false);
			} else {
				String toast_msg = "";
				String[] errorCodes = ((CheckNumInfoModel) baseInfoModel).getErrorCodes();
				// The first error code is prepended, e.g. codes {"E1"} give "E1," followed by the
				// failure text.
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg += errorCodes[0] + ",";
				}
				toast_msg += "获取验证码失败!";
				Toast.makeText(this, toast_msg, 1).show();
			}
		} else if (baseInfoModel instanceof RegisterInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// Message 2 opens the follow-up screen after 100 ms.
				timehandler.sendEmptyMessageDelayed(2, 100);
			} else {
				String toast_msg = "";
				String[] errorCodes = ((RegisterInfoModel) baseInfoModel).getErrorCodes();
				if (errorCodes != null && errorCodes.length > 0) {
					toast_msg += errorCodes[0] + ",";
				}
				toast_msg += "用户注册失败！";
				Toast.makeText(this, toast_msg, 1).show();
			}
		} else if (baseInfoModel instanceof SettingInfoModel) {
			if (baseInfoModel.isSuccess()) {
				// needCard is read from SettingPreference rather than from the reply itself.
				needCard = SettingPreference.getNeedCard(getApplicationContext());
				
				// Card rows are only ever shown here; a later reply with another value does not
				// hide them.
				if(needCard == 1) {
					linearLayout_card.setVisibility(View.VISIBLE);
					linearLayout_card_line.setVisibility(View.VISIBLE);
					linearLayout_cardpaswd.setVisibility(View.VISIBLE);
					linearLayout_cardpaswd_line.setVisibility(View.VISIBLE);
				}
				
				// A verycode of 0 hides the code row and makes the code optional; any other value
				// shows it and makes it required.
				if(((SettingInfoModel)baseInfoModel).getVerycode() == 0) {
					linearLayout_code.setVisibility(View.GONE);
					linearLayout_code_line.setVisibility(View.GONE);
					isRegisterCode = false;
				} else {
					linearLayout_code.setVisibility(View.VISIBLE);
					linearLayout_code_line.setVisibility(View.VISIBLE);
					isRegisterCode = true;
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result from a started activity, whatever its codes, posts message 1 after 100 ms.
		timehandler.sendEmptyMessageDelayed(1, 100);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no more ticks are posted after the screen is gone.
		mTimer.cancel();
	}
	
	/**
	 * 验证码使用记时.
	 */
	class CheckTask extends TimerTask {
		@Override
		public void run() {
			// time is changed on the Timer thread and read in timehandler on the main thread.
			time--;
			timehandler.sendEmptyMessage(0);
		}
	}
}
