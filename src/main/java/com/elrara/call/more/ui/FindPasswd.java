/*
 * Password recovery screen driven by phone number. The user asks for a verification code, then
 * sends the number together with the code. Each button checks the input locally, sends a
 * RequestImpl call that hands back results through the inherited mHandler, and shows a loading
 * indicator. Results arrive in handleMessage. A successful code request starts a 60-second
 * countdown: CheckTask runs on the Timer thread, lowers the shared time field and posts to
 * timehandler, which updates the button on the main thread and enables it again at zero. The timer
 * is cancelled in onDestroy.
 */
package com.elrara.call.more.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.CheckNumInfoModel;
import com.elrara.call.server.model.FindInfoModel;
import com.elrara.call.server.request.RequestImpl;
import com.elrara.call.ui.R;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswd extends BaseActivity{

	/**手机号码*/
	private EditText phonenum;
	
	/**验证码*/
	private EditText checknum;
	
	/**验证码按钮*/
	private Button checknum_btn;
	
	/**
	 * Seconds left in the countdown. It is set to 60 on each successful code request, lowered by
	 * CheckTask on the timer thread, and read by timehandler.
	 */
	private long time = 60;
	
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_passwd);
		
		phonenum = (EditText) findViewById(R.id.phonenum);
		checknum = (EditText) findViewById(R.id.cheknum);
		checknum_btn = (Button) findViewById(R.id.checknum_btn);
		//添加下划线
		checknum_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		// A single Timer is used for every countdown. Once onDestroy cancels it, no more tasks can
		// be scheduled on it.
		mTimer = new Timer();
	}
	
	/**
	 * 下一步按钮事件
	 * @param v view
	 */
	public void confirm(View v){
		// The checks run in order, and only the first failure shows a toast: empty number, a
		// number AndroidUtils.isRealyNum rejects, then an empty code.
		if(TextUtils.isEmpty(phonenum.getText().toString())){
			Toast.makeText(FindPasswd.this, "请输入手机号！", Toast.LENGTH_LONG).show();
		}else if(!AndroidUtils.isRealyNum(FindPasswd.this, phonenum.getText().toString())){
			Toast.makeText(FindPasswd.this, "请输入合法的手机号!", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(checknum.getText().toString())){
			Toast.makeText(FindPasswd.this, "请输入验证码！", Toast.LENGTH_LONG).show();
		}else{
			// The reply arrives later through handleMessage, not as a return value.
			RequestImpl.findPaswd(FindPasswd.this, mHandler, phonenum.getText().toString(), checknum.getText().toString());
			LoadingProgress.showLoading(FindPasswd.this, v);
		}
	}
	/**
	 * 获取验证码事件
	 * @param v view
	 */
	public void getCheck(View v){
		if(TextUtils.isEmpty(phonenum.getText().toString())){
			Toast.makeText(FindPasswd.this, "请输入手机号！", Toast.LENGTH_LONG).show();
		}else if(!AndroidUtils.isRealyNum(FindPasswd.this, phonenum.getText().toString())){
			Toast.makeText(FindPasswd.this, "请输入合法的手机号!", Toast.LENGTH_SHORT).show();
		}else{
			RequestImpl.getCheckNum(FindPasswd.this, mHandler, phonenum.getText().toString());
			LoadingProgress.showLoading(FindPasswd.this, v);
		}
	}
	
	/**
	 * 返回按钮事件
	 * @param v view
	 */
	public void back(View v){
		finish();
	}
	@Override
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		if(baseInfoModel instanceof CheckNumInfoModel){
			if(baseInfoModel.isSuccess()){
				// time is reset before scheduling. Delay 0 and period 1000 ms make the first tick
				// run at once, and that tick shows 59.
				time = 60;
				mTimer.schedule(new CheckTask(), 0, 1000);
				// The button stays unclickable until the countdown reaches zero, which blocks a
				// second code request in the meantime.
				checknum_btn.setClickable(false);
			}else{
				String toast_msg = "";
				// On failure, the first error code, if there is one, is placed before the failure
				// text with a comma between them.
				String [] str = ((CheckNumInfoModel) baseInfoModel).getErrorCodes();
				if(str != null && str.length > 0){
					toast_msg +=str[0]+",";
				}
				toast_msg +="获取验证码失败!";
				Toast.makeText(FindPasswd.this, toast_msg,  Toast.LENGTH_LONG).show();
			}
		}else if(baseInfoModel instanceof FindInfoModel){
			if(baseInfoModel.isSuccess()){
				Toast.makeText(FindPasswd.this, "找回密码请求已经成功发送，请注意查收短信！",  Toast.LENGTH_LONG).show();
				// On success the screen closes right after the toast.
				finish();
			}else{
				String toast_msg = "";
				String [] str = ((FindInfoModel) baseInfoModel).getErrorCodes();
				if(str != null && str.length > 0){
					toast_msg +=str[0]+",";
				}
				toast_msg +="找回密码请求发送失败!";
				Toast.makeText(FindPasswd.this, toast_msg,  Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * The Handler is built while the activity is constructed on the main thread. Its messages are
	 * therefore handled there, which lets the timer thread change the button safely.
	 */
	private Handler timehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The countdown template is filled with the remaining seconds. At zero that text
				// is replaced by the get-code label and the button can be clicked again.
				checknum_btn.setText(String.format(getResources().getString(R.string.check_num_other_times),time));
				if(time <= 0){
					checknum_btn.setText(getResources().getString(R.string.more_check_get));
					checknum_btn.setClickable(true);
				}
				break;
			// Message 1 closes the screen.
			case 1:
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	class CheckTask extends TimerTask {

		@Override
		public void run() {
			// time is lowered before the message is posted. The task cancels itself only after
			// posting the final 0 tick, so the handler still gets the tick that restores the
			// button.
			time--;
			timehandler.sendEmptyMessage(0);
			// 倒计时结束后停止任务
			if(time <= 0){
				cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops CheckTask from posting to the handler after the screen is
		// gone.
		mTimer.cancel();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down that reaches the activity hides the keyboard. The super result is still
			// returned, so normal touch handling is unchanged.
			hide();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	
	/**
	 * 隐藏虚拟键盘
	 * 
	 */
	private void hide() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Only the focused field's window token is used. If neither field has focus, nothing is
		// hidden.
		if(phonenum.hasFocus()){
			 imm.hideSoftInputFromWindow(phonenum.getWindowToken(), 0); 
		}else if(checknum.hasFocus()){
			 imm.hideSoftInputFromWindow(checknum.getWindowToken(), 0); 
		}
	}
}
