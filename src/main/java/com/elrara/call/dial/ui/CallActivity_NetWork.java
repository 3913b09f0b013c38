/*
 * Hosts a network call screen and hands the real work to a CallBaseActivity variant picked from
 * the "dial_type" extra, forwarding each lifecycle callback and each new intent to it. While the
 * screen exists it sets CallActivity.isCall and lets CallLogic accept incoming calls, and
 * onDestroy clears both. A proximity sensor shows or hides a full-screen lock view through
 * senSorHandler. A receiver watches connectivity and phone-state broadcasts. Leaving the screen
 * through onStop or the Back key posts a call notification built from mRemoteViews, and onResume
 * cancels it.
 */
package com.elrara.call.dial.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.elrara.call.comm.MyProxSensor;
import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.PhoneUtil;
import com.elrara.call.dial.logic.DialLogic;
import com.elrara.call.main.widget.HeadRemoteViews;
import com.elrara.call.ui.R;
import com.elrara.sip.CallLogic;

public class CallActivity_NetWork extends Activity
{
	private CallBaseActivity mCallBaseActivity;
	private HeadRemoteViews mRemoteViews = null;
	
	/**
	 * 0 selects CallActivity_custom and any other value selects CallActivity_Free; the receiver
	 * relies on this value to know whether the cast to CallActivity_custom is valid.
	 */
	private int call_type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CallActivity.isCall = true;
		CallLogic.getInstance().setCanIncoming(true);
		call_type = this.getIntent().getIntExtra("dial_type", 0);
		if(call_type==0){
			mCallBaseActivity = new CallActivity_custom();
		}else{
			mCallBaseActivity = new CallActivity_Free();
		}
		
		// The lock view is looked up only after this call, because the delegate receives this
		// activity and can set its content view through CallBaseActivity.setContentView.
		mCallBaseActivity.onCreate(CallActivity_NetWork.this);
		mRemoteViews = new HeadRemoteViews(getPackageName(), R.layout.call_statusbar);
		mLockView = this.findViewById(R.id.lockscreen);
		// An empty listener still makes the view clickable, so while it is visible it consumes
		// touches instead of passing them to the views beneath.
		mLockView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// 开启红外传感
		myProxSensor = new MyProxSensor(this, senSorHandler);
		myProxSensor.start();
		IntentFilter intnetFilter = new IntentFilter();
		intnetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intnetFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(connectionOrPhoneState, intnetFilter);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mCallBaseActivity.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mCallBaseActivity.onResume();
		AndroidUtils.cancelCallNotification(CallActivity_NetWork.this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mCallBaseActivity.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mCallBaseActivity.onStop();
		// Paired with the cancel in onResume, so the notification is present only while the call
		// screen is not in the foreground.
		AndroidUtils.showCallNotification(
				CallActivity_NetWork.this, CallActivity_NetWork.this.getClass(), 
				R.drawable.login_logo_new1, this.getResources().getString(R.string.app_name), true, 
				mRemoteViews
				);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			switch (event.getAction())
			{
			case KeyEvent.ACTION_DOWN:
				// On key down the task is sent to the background instead of finishing the
				// activity, and true is returned so the default Back handling never runs. The call
				// therefore keeps going and the notification offers a way back. Key up and other
				// actions fall through to super.
				this.moveTaskToBack(true);
				AndroidUtils.showCallNotification(
						CallActivity_NetWork.this, CallActivity_NetWork.this.getClass(), 
						R.drawable.login_logo_new1, this.getResources().getString(R.string.app_name), true, mRemoteViews
				);
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
			}
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mCallBaseActivity.onNewIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Reverses onCreate in teardown order: flags first, then the delegate, notification,
		// sensor and receiver. Finally DialLogic stops SIP.
		CallLogic.getInstance().setCanIncoming(false);
		CallActivity.isCall = false;
		mCallBaseActivity.onDestroy();
		AndroidUtils.cancelCallNotification(CallActivity_NetWork.this);
		myProxSensor.stop();
		unregisterReceiver(connectionOrPhoneState);
		DialLogic.getInstance().sipStop();
	}
	
	private BroadcastReceiver connectionOrPhoneState = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// Acts only when connectivity is lost. The custom variant writes its call log at
				// that point, and the free variant does nothing.
				if(!AndroidUtils.isNetworkConnected(CallActivity_NetWork.this, true)){
					//没有网络
					if(call_type==0){
						((CallActivity_custom)mCallBaseActivity).insertcallLog();
					}
				}
			}else{
				//手机状态改变
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				@SuppressWarnings("unused")
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// Only RINGING is acted on: an incoming phone call is ended with PhoneUtil.endCall
				// so it cannot interrupt the network call. IDLE and OFFHOOK are ignored.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: //挂机
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:  //拨出
					break;
				case TelephonyManager.CALL_STATE_RINGING://响铃   
					PhoneUtil.endCall(context);
					break;
				}
			}
		}
	};
	
	//传感器
	private MyProxSensor myProxSensor;
	private View mLockView;
	/**
	 * Runs on the main thread with messages from MyProxSensor: what 0 shows the lock view over the
	 * screen, 1 hides it, and any other value is ignored.
	 */
	private Handler senSorHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 关屏幕
				mLockView.setVisibility(View.VISIBLE);
				break;
			case 1:
				// 开屏幕
				mLockView.setVisibility(View.GONE);
				break;
			}
		};
	};
}
