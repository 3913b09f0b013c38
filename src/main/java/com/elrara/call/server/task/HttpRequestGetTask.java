/*
 * Runs one HTTP request off the UI thread and hands back the reply body as UTF-8 text.
 * onPreExecute checks the network, then doInBackground opens the escaped URL, lets write() send
 * any body and reads the whole reply. Subclasses such as HttpRequestPostTask turn it into a POST
 * by overriding write(). No network, a non-200 status or any exception all give "" rather than an
 * error.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器发送GET请求的异步任务. The reply body goes to the handler as a message with what =
 * request id and obj = the body text; "" when offline or on a failure.
 */
public class HttpRequestGetTask extends AsyncTask<Object, Object, String> {
	private static final String TAG = "HttpRequestGetTask";
	protected Context mContext;
	protected String url;
	protected Handler mHandler;
	protected String body;
	protected int requestId;
	/**
	 * Set on the UI thread in onPreExecute and read in doInBackground; AsyncTask makes that write
	 * visible to the background thread.
	 */
	private boolean isConnectError = false;

	public HttpRequestGetTask(Context mContext, String url, Handler mHandler, String body, int requestId) {
		this.mContext = mContext;
		this.url = url;
		this.mHandler = mHandler;
		this.body = body;
		this.requestId = requestId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!AndroidUtils.isNetworkConnected(mContext, false)) {
			isConnectError = true;
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		if (isConnectError) {
			return "";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			// Each timeout is 15 s, so a dead server fails after up to about 15 s to connect plus
			// 15 s for each stalled read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(false);
			// Must come before getResponseCode, which sends the request; a body written after that
			// point could no longer go out.
			write(conn);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Reads in 1 KB chunks until end of stream. Decoding only after all bytes are in keeps
			// a multi-byte UTF-8 character from being split across two chunks.
			while ((count = in.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogUtils.debug(TAG, "[doInBackground] " + requestId + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the request body; a GET has none.
	 */
	protected void write(HttpURLConnection conn) throws Exception {
	}

	protected static void writeBody(HttpURLConnection conn, String body) throws Exception {
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Percent-encodes what may not stand in a URL as it is (spaces, non-ASCII text), as UTF-8.
	 */
	static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); ) {
			int c = url.codePointAt(i);
			i += Character.charCount(c);
			// Encodes control characters, space and everything from DEL up, but keeps '%' and
			// other ASCII punctuation, so text already encoded by enc passes through unchanged.
			// For example, "a é" becomes "a%20%C3%A9", and an emoji outside the BMP, read as one
			// code point, becomes four %XX groups.
			if (c <= ' ' || c >= 0x7f) {
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.appendCodePoint(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtils.debug(TAG, "[onPostExecute] " + requestId + " " + result);
		if (mHandler != null) {
			// obtainMessage(what, obj) makes what the requestId and obj the body text.
			mHandler.sendMessage(mHandler.obtainMessage(requestId, result == null ? "" : result));
		}
	}
}
