/*
 * Builds a ConnectionTask from its URL, param and authorization and queues it through
 * ConnectionLogic. It also serves as that task's IStatusListener, turning timeouts and connection
 * errors into handler messages.
 */
package com.server.http;

import android.os.Handler;
import android.util.Log;

/**
 * 地址类型请求
 */
public class Request implements IStatusListener {
	private static final String TAG = "Request";
	protected String httpUrl = null;
	private String param;
	private Handler handler;
	private String authorization;

	public Request() {
	}

	/**
	 * 请求构造函数
	 * 
	 * @param url
	 * 			        访问地址
	 * @param param
	 *            HTTP参数
	 */
	public Request(String url, String param) {
		this.httpUrl = url;
		this.param = param;
	}
	public Request(String url, String param,String auth) {
		this.httpUrl = url;
		this.param = param;
		this.authorization = auth;
	}

	/**
	 * setHandler must be called first; with no handler, the request is logged and dropped rather
	 * than queued.
	 */
	public void sendRequest(int fusionCode) throws Exception {
		if (handler == null) {
			Log.e(TAG, "the hanler is null. please use setHandler first!");
		} else {
			ConnectionTask ct = new ConnectionTask(this, 6000, handler,
					this.httpUrl, param, fusionCode,authorization);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Posts what 520 with arg1 set to the failing fusionCode; onConnError does the same with 400.
	 */
	@Override
	public void onTimeOut(int responseCode, String exception) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(520, responseCode, 0,
					exception));
		}
	}

	@Override
	public void onConnError(int responseCode, String exception) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(400, responseCode, 0,
					exception));
		}
	}

	/**
	 * Parse errors produce no message.
	 */
	@Override
	public void onDataParseError(int responseCode, String exception) {

	}
}
