/*
 * Application subclass that turns on JPush debug mode, starts JPush and registers itself for
 * activity lifecycle callbacks. It keeps a shared static stack of the local class names of live
 * activities: a name is pushed on each creation, and the topmost matching entry is removed on
 * destruction. PushReceiver_ reads the top of this stack to pick which screen to open when a
 * notification is tapped.
 */
package com.elrara.call.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.utils.LogUtils;

import java.util.Stack;

public class PushApplication extends BootApp implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = "PushApplication";
	/**存放activity 栈容器*/
	public static Stack<String> mStack = new Stack<String>();
	
	@Override
	public void onCreate() {
		Log.d(TAG, "[PushApplication] onCreate");
		super.onCreate();
		// 默认debug打开
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityCreated(Activity arg0, Bundle arg1) {
		LogUtils.debug(TAG, "[onActivityCreated]" + arg0.getLocalClassName() + ":" + mStack.size());//输出堆栈个数
		
		// Only logs the isShowPush extra that PushReceiver_ puts on the intents it starts; the
		// value changes nothing here.
		LogUtils.debug(TAG, "[onActivityCreated]"  + arg0.getIntent().getBooleanExtra("isShowPush", false));
		
		mStack.add(arg0.getLocalClassName());
	}

	@Override
	public void onActivityDestroyed(Activity arg0) {
		// Drops the last matching name, nearest the top, so each live instance of a class
		// still leaves exactly one entry.
		int index = mStack.lastIndexOf(arg0.getLocalClassName());
		if (index >= 0) {
			mStack.remove(index);
		}
	}

	@Override
	public void onActivityPaused(Activity arg0) {
		
	}

	@Override
	public void onActivityResumed(Activity arg0) {
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
		
	}

	@Override
	public void onActivityStarted(Activity arg0) {
		
	}

	@Override
	public void onActivityStopped(Activity arg0) {
		
	}
}
