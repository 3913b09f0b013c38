/*
 * Base for call-screen variants that are plain objects driven by a hosting Activity, which passes
 * itself as the Context in onCreate and forwards its lifecycle calls. When isCreateHandler returns
 * true, subclasses post raw responses to mHandler. ResultHandler parses them on a background
 * HandlerThread into a BaseInfoModel, and UiHandler delivers that model to handleMessage on the
 * creating thread. onResume and onStop switch SIP and the notification through MainLogic, and
 * onDestroy quits the thread. The finish, getIntent and similar helpers cast the Context to
 * Activity so subclasses can call them as if they were the activity.
 */
package com.elrara.call.dial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.elrara.call.comm.loading.LoadingProgress;
import com.elrara.call.main.logic.MainLogic;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.parse.ErrorParse;
import com.elrara.call.server.parse.ResultParse;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class CallBaseActivity {
	
	protected Context mContext;
	/**
	 * Subclasses send work here. It runs on the background thread and stays null when
	 * isCreateHandler returns false.
	 */
	protected Handler mHandler = null;
	private HandlerThread mHandlerThread;
	private UiHandler mUiHandler;
	
	protected void onCreate(Context mContext) {
		this.mContext = mContext;
		if(isCreateHandler()){
			mHandlerThread = new HandlerThread("main-loop_");
			mHandlerThread.start();
			mHandler = new ResultHandler(mHandlerThread.getLooper(), new WeakReference<CallBaseActivity>(this));
			// A Handler built without a Looper binds to the current thread's looper. Because the
			// host calls onCreate from Activity.onCreate, that is the main thread, so the UI is
			// touched only there.
			mUiHandler = new UiHandler(new WeakReference<CallBaseActivity>(this));
		}
	}
	
	/**
	 * A subclass can return false to skip the thread; then mHandler and mUiHandler remain null and
	 * no results are delivered.
	 */
	public boolean isCreateHandler(){
		return true;
	}
	
	protected void onStart(){
		
	}
	
	protected void onResume(){
		// Paired with stopOrstartSip(true) in onStop: false on resume and true on stop.
		MainLogic.getInstance().stopOrstartSip(false);
		MainLogic.getInstance().cancelNotification(mContext);
	}
	
	protected void onPause(){
		
	}
	
	protected void onStop(){
		MainLogic.getInstance().stopOrstartSip(true);
		MainLogic.getInstance().showNotification(mContext);
	}
	
	protected void handleMessage(BaseInfoModel baseInfoModel) {
		
	}
	
	/**
	 * The toast shows only the first error code followed by a comma, e.g. codes {"1001"} give
	 * "1001,", and tips is ignored. With no codes it shows tips, or "操作失败！" when tips is empty.
	 */
	public void error(BaseInfoModel baseInfoModel, String tips) {
		String toast_msg = "";
		{
			String[] errorCodes = baseInfoModel.getErrorCodes();
			if (errorCodes != null && errorCodes.length > 0) {
				toast_msg += errorCodes[0] + ",";
			}
		}
		if (TextUtils.isEmpty(tips)) {
			tips = "操作失败！";
		}
		if (TextUtils.isEmpty(toast_msg)) {
			toast_msg = tips;
		}
		Toast.makeText(mContext, toast_msg, Toast.LENGTH_LONG).show();
	}
	
	protected void onDestroy(){
		if(mHandlerThread!=null && mHandlerThread.isAlive()){
			mHandlerThread.quit();
			mHandlerThread = null;//方便gc
		}
	}
	
	/**
	 * These helpers assume mContext is an Activity; any other Context throws ClassCastException at
	 * the cast.
	 */
	public void finish(){
		((Activity)mContext).finish();
	}
	public Intent getIntent(){
		return ((Activity)mContext).getIntent();
	}
	public boolean isFinishing(){
		return ((Activity)mContext).isFinishing();
	}
	public void setContentView(int ResId){
		((Activity)mContext).setContentView(ResId);
	}
	public View getView(){
		return ((Activity)mContext).getWindow().getDecorView();
	}
	protected void onNewIntent(Intent intent){
		
	}
	class ResultHandler extends Handler {
		private WeakReference<CallBaseActivity> mActivity;
		private Object mObject = new Object();
		public ResultHandler(Looper looper, WeakReference<CallBaseActivity> mActivity) {
			super(looper);
			this.mActivity = mActivity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Work is skipped once the owning object has been collected. msg.obj must be non-null
			// because its toString is the raw text parsed. msg.what selects the request type in
			// both ResultParse and ErrorParse.
			if(mActivity!=null && mActivity.get()!=null){
				synchronized (mObject) {
					BaseInfoModel mModel;
					try {
						mModel = ResultParse.getResult(mContext, msg.obj.toString(), msg.what);
					} catch (JSONException e) {
						// On a JSON failure a model is still produced, marked unsuccessful, so the
						// UI side always receives a result for this what.
						mModel = ErrorParse.getInfo(msg.what);
						mModel.setSuccess(false);
						e.printStackTrace();
					}
					// Forwards the same what, so the subclass's handleMessage can tell which
					// request the model answers.
					mUiHandler.sendMessage(mUiHandler.obtainMessage(msg.what, mModel));
				}
			}
		}
	}
	
	class UiHandler extends Handler {
		private WeakReference<CallBaseActivity> mActivity;
		public UiHandler(WeakReference<CallBaseActivity> mActivity) {
			this.mActivity = mActivity;
		}
		@Override
		public void handleMessage(Message msg) {
			// The loading indicator is dismissed before each result is delivered, whether or not
			// it succeeded.
			LoadingProgress.dismissLoading();
			mActivity.get().handleMessage((BaseInfoModel)msg.obj);
		}
	}

}
