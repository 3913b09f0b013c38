/*
 * Broadcast receiver that dispatches on the intent action: two app-defined actions resume or stop
 * JPush, and the JPush actions are logged and handled. Custom messages and arriving notifications
 * both end in a PUSH_EXTRA_MESSAGE broadcast. A tapped notification opens a screen chosen from the
 * top of PushApplication.mStack. A connection change re-runs PushLogic.setAgent when the stored
 * tag differs from the current agent.
 */
package com.elrara.call.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrara.call.comm.PushConst;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.NewInfoModel;
import com.elrara.call.share.PushSharePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver_ extends BroadcastReceiver {
	private static final String TAG = "PushReceiver_";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs for every action, so each broadcast's extras are logged before
		// dispatch.
		Log.d(TAG, "[PushReceiver_] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		// The constant is on the left of equals, so a null action matches no branch and reaches
		// the final log.
		if(("com.elrara.call.push.register").equals(intent.getAction())){
			LogUtils.debug(TAG, "[PushReceiver_] register pushaction");
			
			JPushInterface.resumePush(context.getApplicationContext());
			
		}else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[PushReceiver_] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[PushReceiver_] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// processCustomMessage pulls title, body and the extras JSON into a NewList, then
			// broadcasts.
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[PushReceiver_] 接收到推送下来的通知");
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[PushReceiver_] title: " + title);
			Log.d(TAG, "[PushReceiver_] content: " + content);
			Log.d(TAG, "[PushReceiver_] extras: " + extras);
			
			// Only signals that something arrived; the title, content and extras read above are
			// logged but not put on this intent.
			Intent mIntent = new Intent(PushConst.PUSH_EXTRA_MESSAGE);
			context.sendBroadcast(mIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[PushReceiver_] 用户点击打开了通知");
			// Clears every shown JPush notification, not just the tapped one, before choosing a
			// screen.
			JPushInterface.clearAllNotifications(context);
			Intent i = null;
			try {
				// Branches are tried in order against the top name using contains, so the first
				// substring match wins. Example: a top of "login.ui.RegisterActivity" skips the
				// first two branches and opens LoginActivity. Each Class.forName can throw
				// ClassNotFoundException, which is caught below.
				if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("WelcomeActivity")){
					i = new Intent(context, Class.forName("com.elrara.call.login.ui.WelcomeActivity") );
				
					i.putExtra("isShowPush", true);
					
					// NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP
					// reuses an existing instance by finishing the activities above it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
				}else if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("LoginActivity")){
					i = new Intent(context, Class.forName("com.elrara.call.login.ui.LoginActivity"));
					
					i.putExtra("isShowPush", true);
					
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				}else if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("RegisterActivity")){
					i = new Intent(context, Class.forName("com.elrara.call.login.ui.LoginActivity"));
					
					i.putExtra("isShowPush", true);
					
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				}else if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("UploadUserInfoActivity")){
					i = new Intent(context, Class.forName("com.elrara.call.patch.login.ui.UploadUserInfoActivity"));
					
					i.putExtra("isShowPush", true);
					
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				}else if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("RegisterChongzhiActivity")){
					i = new Intent(context, Class.forName("com.elrara.call.login.ui.RegisterChongzhiActivity"));
					
					i.putExtra("isShowPush", true);
					
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				}else if(PushApplication.mStack != null && PushApplication.mStack.size()!=0 && PushApplication.mStack.peek().contains("SearchInfoActivity")){
					//不做任何事情
				}else if(PushApplication.mStack == null || PushApplication.mStack.size() == 0){
					// An empty stack means no activity is alive, so the app starts from
					// WelcomeActivity.
					i = new Intent(context, Class.forName("com.elrara.call.login.ui.WelcomeActivity") );
					i.putExtra("isShowPush", true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
				}else {
					// Any other top activity sends the user to the main-screen MainActivity with
					// the isShowPush flag.
					i = new Intent(context, Class.forName("com.elrara.call.main.ui.MainActivity"));
					i.putExtra("isShowPush", true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// i stays null only when SearchInfoActivity is on top, so that screen is left as
				// it is.
				if(i!=null){
					context.startActivity(i);
				}
			} catch (ClassNotFoundException e) {
				// A missing class only prints the stack trace; no activity is started.
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[PushReceiver_] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.d(TAG, "[PushReceiver_]" + intent.getAction() + " connected state change to " + connected);
			// Registers again only when connected and the agent saved on the last successful tag
			// set differs from the current one; for example, saved "a" and current "b" calls
			// setAgent("b"). setAgent still does nothing if an earlier success left isSetTag set.
			// Every other case, including a disconnect, clears isSetTag so that the next setAgent
			// call goes through.
			if(connected && !TextUtils.equals(PushSharePreference.getTag(context), DomicallPreference.getAgent(context))){
				PushLogic.getInstance(context).setAgent(context, DomicallPreference.getAgent(context));
			}else{
				PushLogic.getInstance(context).setUnTag();
			}
		}else if(("com.elrara.call.push.unregister").equals(intent.getAction())){
			LogUtils.debug(TAG, "[PushReceiver_] unregister pushaction");
			
			JPushInterface.stopPush(context);
			
		}else {
			Log.d(TAG, "[PushReceiver_] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		if(bundle != null){
			StringBuilder sb = new StringBuilder();
	        for (String key : bundle.keySet()) {
	            // The notification id and the connection flag are not strings, so they use their
	            // typed getters; every other key is read as a string.
	            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
	                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
	            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
	                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
	            } else {
	                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
	            }
	        }
	        return sb.toString();
		}else{
			// Returns the text "null" so the log line in onReceive still prints something
			// readable.
			return "null";
		}
		

	}

	// 处理自定义消息并发送广播
	private void processCustomMessage(Context context, Bundle bundle) {
		
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		LogUtils.debug(TAG, "[processCustomMessage] message " + message);
		LogUtils.debug(TAG, "[processCustomMessage] extras " + extras);
		LogUtils.debug(TAG, "[processCustomMessage] title " + title);

		NewInfoModel mNewInfoModel = new NewInfoModel();
		// NewList is an inner class, so creating it needs an outer NewInfoModel instance.
		NewInfoModel.NewList mNewList = mNewInfoModel.new NewList();
		mNewList.setTitle(title);
		mNewList.setContent(message);
		parseCustomMessage(extras, mNewList);//解析extras
		
		new Thread(new Runnable() {//开线程发送广播
			@Override
			public void run() {
				Intent msgIntent = new Intent(PushConst.PUSH_EXTRA_MESSAGE);
				context.sendBroadcast(msgIntent);
			}
		}).start();

	}

	private void parseCustomMessage(String extras, NewInfoModel.NewList mNewList) {
		// Null or empty extras leave the time and image unset.
		if(!TextUtils.isEmpty(extras)){
			try {
				JSONObject mJsonObject = new JSONObject(extras);
				// getLong and getString throw JSONException for a missing or mistyped key, and it
				// is caught. So {"timestamp":5} sets time to "5" and leaves image unset, while a
				// missing timestamp leaves both unset.
				mNewList.setTime(mJsonObject.getLong("timestamp")+"");
				mNewList.setImage(mJsonObject.getString("image"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
