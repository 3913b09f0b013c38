/*
 * Sends a map as a UTF-8 url-encoded POST body by overriding write(). It reuses the parent's
 * connection, timeouts, reply reading and handler message.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向服务器发送POST请求的异步任务: the map goes as a url-encoded form; the reply reaches the handler
 * as for HttpRequestGetTask.
 */
public class HttpRequestPostTask extends HttpRequestGetTask {
	private Map<String, String> sources;

	public HttpRequestPostTask(Context mContext, String url, Handler mHandler,
			Map<String, String> sources, int requestId) {
		super(mContext, url, mHandler, "", requestId);
		this.sources = sources;
	}

	@Override
	protected void write(HttpURLConnection conn) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (sources != null) {
			for (Map.Entry<String, String> entry : sources.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Each key and value is URLEncoded, so "a b&c" goes as "a+b%26c". A null value is
				// sent as an empty one, and a null map as an empty body.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		writeBody(conn, sb.toString());
	}
}
