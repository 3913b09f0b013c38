package com.elrara.call.patch.contact.ui;

import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.BootApp;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.server.task.Constants_Im;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 周边检索: asks the LBS cloud search for the places near a location, on its own thread. The
 * handler gets 300 with the reply text (its "contents" are the places), 200 when the search
 * answered with an error status, 100 when there is no network or no answer.
 */
public class LBSCloudSearch {
	private static final String TAG = "LBSCloudSearch";
	public static final int SEARCH_TYPE_NEARBY = 1;
	private static final String NEARBY_ACTION = "/geosearch/v3/nearby";

	/**
	 * @param filterParams the query parameters, their values already URL-encoded
	 * @param networkType  "" when there is no network
	 */
	public static void request(final int searchType, final HashMap<String, String> filterParams,
			final Handler handler, String networkType) {
		if (TextUtils.isEmpty(networkType) || searchType != SEARCH_TYPE_NEARBY) {
			handler.sendEmptyMessage(100);
			return;
		}
		StringBuilder url = new StringBuilder(Constants_Im.getBaseUrl(BootApp.getInstance())
				+ NEARBY_ACTION + "?");
		for (Map.Entry<String, String> entry : filterParams.entrySet()) {
			url.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		final String action = url.substring(0, url.length() - 1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogUtils.debug(TAG, "[request] " + action);
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(action).openConnection();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						c.setConnectTimeout(5000);
						c.setReadTimeout(10000);
						InputStream is = c.getInputStream();
						try {
							byte[] buf = new byte[4096];
							int len;
							while ((len = is.read(buf)) != -1) {
								bos.write(buf, 0, len);
							}
						} finally {
							is.close();
						}
					} finally {
						c.disconnect();
					}
					String result = bos.toString("UTF-8");
					if (new JSONObject(result).optInt("status", -1) == 0) {
						handler.sendMessage(handler.obtainMessage(300, result));
					} else {
						handler.sendEmptyMessage(200);
					}
				} catch (Exception e) {
					LogUtils.error(TAG, "[request] fail", e);
					handler.sendEmptyMessage(100);
				}
			}
		}).start();
	}
}
