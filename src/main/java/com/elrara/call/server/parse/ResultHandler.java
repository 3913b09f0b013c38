/*
 * The implicit super() uses the no-argument Handler constructor, so messages are handled on the
 * Looper of the thread that built this object. Each Message carries the request id in what, the
 * raw reply as obj (its toString() is parsed, so obj must be non-null) and an extra int in arg1.
 * If ResultParse.getResult throws JSONException, an ErrorParse model marked unsuccessful stands
 * in. Either way, the model goes to the ResultHandlerInter.
 */
package com.elrara.call.server.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.model.BaseInfoModel;
import com.elrara.call.server.model.SendMsgInfoModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class ResultHandler extends Handler {
	private static final String TAG = "ResultHandler";
	private Handler mHandler;
	private ResultHandlerInter mResultHandlerInter;
	private WeakReference<Context> mWeakReference;

	public ResultHandler(WeakReference<Context> mContext, ResultHandlerInter mResultHandlerInter) {
		this.mResultHandlerInter = mResultHandlerInter;
		this.mWeakReference = mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Once the Context has been garbage-collected, the message is dropped without parsing or a
		// callback.
		if (mWeakReference.get() != null) {
			BaseInfoModel mBaseInfoModel = null;
			try {
				mBaseInfoModel = ResultParse.getResult(mWeakReference.get(), msg.obj.toString(), msg.what, msg.arg1);
			} catch (JSONException e) {
				mBaseInfoModel = ErrorParse.getInfo(msg.what);
				mBaseInfoModel.setSuccess(false);
				// arg1 is copied in as the send-message id, the same value ResultParse.getResult
				// received.
				if(mBaseInfoModel instanceof SendMsgInfoModel){
					 ((SendMsgInfoModel) mBaseInfoModel).setSendMsgId(msg.arg1);
				}
				e.printStackTrace();
			}

			if (mResultHandlerInter != null) {
				LogUtils.debug(TAG, "[handleMessage] mResultHandlerInter start oper msg");
				mResultHandlerInter.handleMessageInter(mBaseInfoModel);
			}else{
				LogUtils.debug(TAG, "[handleMessage] mResultHandlerInter is null");
			}
		}
	}

}
