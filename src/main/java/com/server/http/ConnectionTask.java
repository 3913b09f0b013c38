/*
 * Performs one HTTP request as a queued task and reports the outcome through a Handler and an
 * IStatusListener. runTask drives connetionProcess, which opens the connection, writes param for
 * POST, reads the status code and WWW-Authenticate header, then readData posts the body to the
 * handler. Any exception becomes onConnError carrying fusionCode. A timeout arrives as
 * onTaskResponse(2), which notifies onTimeOut, sets isTimeOut and closes the connection; that path
 * and the worker share conn and is, which clearNet guards with sdSyn.
 */
package com.server.http;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.server.threadpool.TaskObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 连接任务处理器
 */
public class ConnectionTask implements TaskObject {
	/** 数据缓冲区长度. */
	private static final int DATABUFFERLEN = 1024;
	private IStatusListener statusListener;
	private int timeout;
	private HttpURLConnection conn;
	/**
	 * Set from the timeout path; checked after the status code is read, so a timed-out request is
	 * neither read nor delivered.
	 */
	private boolean isTimeOut = false;
	private String param;
	private Timer timer;
	private TimerTask timerTask;
	private InputStream is;
	private Object sdSyn;
	private Handler handler;
	private String httpUrl;
	private int responseCode;
	private int fusionCode;
	private static final String TAG = "connectionTask";
	private String digest;
	private boolean paused;
	private String authorization;

	/**
	 * 连接任务构造函数
	 * 
	 * @param statusListener
	 *            连接状态监听器
	 * @param timeout
	 *            连接超时时间
	 * @param handler
	 *            结果消息处理器
	 * @param httpUrl
	 *            http地址
	 * @param param
	 *            连接参数列表
	 * @param fusionCode
	 *            请求连接的参数
	 */
	public ConnectionTask(IStatusListener statusListener, int timeout,
			Handler handler, String httpUrl, String param, int fusionCode) {
		paused = false;
		is = null;
		sdSyn = new Object();
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.param = param;
		this.fusionCode = fusionCode;
	}

	public ConnectionTask(IStatusListener statusListener, int timeout,
			Handler handler, String httpUrl, String param, int fusionCode,
			String authorization) {
		paused = false;
		is = null;
		sdSyn = new Object();
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
		this.httpUrl = httpUrl;
		this.param = param;
		this.fusionCode = fusionCode;
		this.authorization = authorization;
	}

	/**
	 * Leaves handler, listener and fusionCode unset, so a task built this way posts no result and
	 * reports no errors; timeout defaults to 6000 ms.
	 */
	public ConnectionTask(String url) {
		this.httpUrl = url;
		this.param = "";
		paused = false;
		is = null;
		sdSyn = new Object();
		timeout = 6000;
	}

	/**
	 * 通讯请求类型
	 */
	private static final int POST = 0;
	/** 当前请求类型. */
	private int requestType = POST;

	/**
	 * 实现TaskObject运行方法
	 */
	@Override
	public void runTask() {
		// Every exception type ends in the same call, so callers only ever see onConnError, and
		// the finally releases the connection even when connetionProcess threw.
		try {
			connetionProcess();
		} catch (SecurityException e1) {
			hanlderException(e1);
		} catch (InterruptedIOException e2) {
			hanlderException(e2); // 连接超时
		} catch (InterruptedException e5) {
			hanlderException(e5);
		} catch (SocketException e4) {
			hanlderException(e4); // 连接异常
		} catch (UnsupportedEncodingException e6) {
			hanlderException(e6);
		} catch (XmlPullParserException e7) {
			hanlderException(e7);
		} catch (IOException e8) {
			hanlderException(e8);
		} catch (Exception e) {
			hanlderException(e);
		} finally {
			clearNet();
		}
	}

	/**
	 * 统一处理异常，通知连接错误
	 */
	private void hanlderException(Exception e) {
		// Passes fusionCode, not an HTTP status, so the listener can tell which request failed.
		setConnError(fusionCode, e.toString());
	}

	/**
	 * The one timeout value bounds both connecting and each read.
	 */
	@SuppressWarnings("deprecation")
	private void connetionProcess() throws Exception {
		try {
			URL url = new URL(httpUrl);
			Log.i("connectionTask", "send request::" + httpUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			if (requestType == POST) {
				conn.setRequestMethod("POST");
			} else {
				conn.setRequestMethod("GET");
			}

			if (requestType == POST) {
				if (!TextUtils.isEmpty(authorization)) {
					conn.setRequestProperty("Authorization", authorization);
				}
				conn.setRequestProperty("Content-Type", "UTF-8");
				conn.setRequestProperty("User-Agent",
						"Jakarta Commons-HttpClient/3.1");
				// Counts bytes in the platform default charset, the same encoding writeData uses;
				// for example, param "a=1" gives 3.
				conn.setRequestProperty("Content-Length", ""
						+ param.getBytes().length);
				writeData(); // 写入数据
				Log.i("ConnectionTask", "start connection....");
			}

			// Sends the request if it has not been sent yet, and blocks until the status line
			// arrives or the read timeout fires.
			responseCode = conn.getResponseCode();
			Log.i("ConnectionTask", "responseCode=" + responseCode);
			digest = conn.getHeaderField("WWW-Authenticate");
			switch (responseCode) {
			// For a 206 reply with a WAP content type, the connection is dropped here and conn is
			// set to null.
			case HttpURLConnection.HTTP_PARTIAL:
				String contentType = conn.getHeaderField("Content-type");
				if (contentType != null) {
					if (contentType.startsWith("text/vnd.wap.wml")
							|| contentType.startsWith("application/vnd.wap.wmlc")) {
						conn.disconnect();
						conn = null;
					}
				}
				break;
			default:
				break;
			}
			// A pause or a timeout flagged from another thread aborts before reading; runTask then
			// also reports the abort through onConnError.
			if (paused || isTimeOut)
				throw new InterruptedException();
			readData();
		} finally {
			clearNet();
		}
	}

	/**
	 * 向服务器端写入请求参数数据
	 * 
	 * @throws Exception
	 */
	private void writeData() throws Exception {
		OutputStream out;
		out = conn.getOutputStream();
		// A blank or whitespace-only param writes nothing and leaves the stream open.
		if (out != null && !"".equals(param.trim())) {
			out.write(param.getBytes());
			out.close();
		}
	}

	/**
	 * getInputStream throws for status codes of 400 and above. getDataFromStream catches that
	 * IOException and leaves data null, so building the ByteArrayInputStream from null throws.
	 * That exception lands here, and the read is retried on the error stream.
	 */
	private void readData() {
		try {
			getDataFromStream(true);
		} catch (Exception e) {
			getDataFromStream(false);
		}
	}

	/**
	 * 根据请求连接的状态，获取相应的数据
	 * 
	 * @param hasInputStream
	 *            是否能获取到InputStream
	 */
	private void getDataFromStream(boolean hasInputStream) {
		// Reads the stream to its end in 1024-byte chunks; a 2500-byte body, for example, takes
		// reads of 1024, 1024 and 452. The message's what is responseCode and its arg1 is
		// fusionCode.
		byte[] data = null;
		InputStream inputStream = null;
		try {
			if (hasInputStream) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] d = new byte[DATABUFFERLEN];
			int ch;
			while ((ch = is.read(d)) != -1) {
				bos.write(d, 0, ch);
			}
			data = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = new ByteArrayInputStream(data);
		if (handler != null) {
			try {
				// 有认证信息时附加在数据后，以"_"分隔
				if (TextUtils.isEmpty(digest)) {
					// For example, body "ok" with header value "abc" is delivered as "ok_abc".
					handler.sendMessage(handler
							.obtainMessage(responseCode, fusionCode, 0,
									new String(data, "UTF-8")));
				} else {
					handler.sendMessage(handler.obtainMessage(responseCode,
							fusionCode, 0, new String(data, "UTF-8") + "_"
									+ digest));
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If UTF-8 is unsupported, the handler still gets a message, with an empty body.
				handler.sendMessage(handler.obtainMessage(responseCode,
						fusionCode, 0, ""));

			}
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void clearNet() {
		// The lock keeps the timeout path and the worker from releasing the same stream at once,
		// and nulling both fields in finally makes repeated calls harmless.
		synchronized (sdSyn) {
			try {
				if (is != null) {
					is.close(); // 增加连接流释放代码
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				Log.e("clear net Exception:", e.toString());
			} finally {
				is = null;
				conn = null;
			}
		}
	}

	/**
	 * 连接异常处理
	 * 
	 * @param mResponseCode
	 * @param message
	 *            异常信息
	 */
	private void setConnError(int mResponseCode, String message) {
		Log.e(TAG, "at setConnError the responseCode is " + mResponseCode
				+ " and the exception is " + message);
		if (statusListener != null) {
			statusListener.onConnError(mResponseCode, message);
		}
	}

	/**
	 * Same shape as setConnError, but routes to onTimeOut; only onTaskResponse calls it.
	 */
	private void setTimeOut(int mResponseCode, String apiName) {
		Log.e(TAG, "at setTimeout the responseCode is" + mResponseCode
				+ " and the exception is" + apiName);
		if (statusListener != null) {
			statusListener.onTimeOut(mResponseCode, apiName);
		}
	}

	/**
	 * 实现TaskObject终止方法
	 */
	@Override
	public void onCancelTask() {
	}

	public void update(Object id) {
		clearNet();
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * Message id 2 is the timeout signal: the listener is told first, then the flag is set and the
	 * connection closed, which can make a blocked read in the worker fail.
	 */
	@Override
	public void onTaskResponse(int msgId) {
		switch (msgId) {
		case 2: // 超时
			Log.i("ConnectionTask ", "responseCode " + responseCode + " TIMEOUT");
			setTimeOut(fusionCode, "TIMEOUT");
			isTimeOut = true;
			clearNet();
			break;
		default:
			break;
		}
	}

	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timerTask = timeoutTask;
	}

	/**
	 * Schedules timerTask to fire once after timeout ms; setTimer and setTimeoutTask must come
	 * first, and with no timer it does nothing.
	 */
	@Override
	public void startTimeoutTimer() {
		if (timer != null) {
			timer.schedule(timerTask, timeout);
		}
	}

	@Override
	public void stopTimeoutTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
