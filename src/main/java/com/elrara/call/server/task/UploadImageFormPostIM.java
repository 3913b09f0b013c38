/*
 * Uploads a multipart form and guards the wait for the server's reply with a 10 second timer. The
 * text parts and the file (field "file") are written first, and only then is the timer armed and
 * endPost called, so upload time is not counted. If the timer fires first, handler reports an
 * empty result itself. Otherwise the timer is removed after endPost returns or in each catch
 * block.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elrara.call.comm.utils.LogUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

public class UploadImageFormPostIM extends FormPostIM {
	/**
	 * Construction time in ms. other_id is the ms elapsed from it until the file part starts and
	 * only tags log lines.
	 */
	private long _id = -1;
	private int other_id = -1;

	public UploadImageFormPostIM(Context mContext, Handler mHandler,
			String body, String url, String file, int id,
			Map<String, String> maps, int sendId) {
		super(mContext, mHandler, body, url, file, id, maps, sendId);
		_id = System.currentTimeMillis();
	}

	private static final int TIME_OUT_FLAG = 1;
	private static final int time_out = 10 * 1000;
	// Reports an empty result when the server does not answer in time
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT_FLAG:
				LogUtils.error(FormsPostSimulator.TAG, "[doInBackground] receive upload info time "
						+ other_id, true);
				// Cancelled, so the late reply goes to onCancelled and mHandler gets one message.
				cancel(false);
				onPostExecute("");
				break;
			}
		}

	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String doInBackground(Object... params) {
		if (isConnectError) {
			return "";
		}
		String result = "";
		try {
			openHttpConnection();
			if (!TextUtils.isEmpty(body)) {
				writeTextForm2Server("content", body);
			}
			if (maps != null && maps.size() > 0) {
				Iterator<String> it = maps.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next().toString();
					writeTextForm2Server(key, maps.get(key));
				}
			}

			// E.g. a task created at 1000 ms that reaches this line at 1250 ms gets other_id 250.
			other_id = (int) (System.currentTimeMillis() - _id);

			if (!TextUtils.isEmpty(mFile)) {
				LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground] start " + other_id + " "
						+ mFile, true);
				writeFileForm2Server("file", "application/octet-stream",
						mFile);
				LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground] end " + other_id + " "
						+ mFile, true);
			}

			// Any earlier timeout message is dropped before arming a new one, so at most one is
			// pending.
			handler.removeMessages(TIME_OUT_FLAG);
			// The delayed message runs on the Looper of the thread that created this task, because
			// handler was built with the no-argument constructor.
			handler.sendEmptyMessageDelayed(TIME_OUT_FLAG, time_out);

			result = endPost();

			handler.removeMessages(TIME_OUT_FLAG);
			LogUtils.debug(FormsPostSimulator.TAG,
					"[doInBackground] receive upload info end " + other_id,
					true);
			if (maps != null) {
				maps.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.removeMessages(TIME_OUT_FLAG);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground] OutOfMemoryError ", e, true);
			handler.removeMessages(TIME_OUT_FLAG);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground] KeyManagementException ", e,
					true);
			handler.removeMessages(TIME_OUT_FLAG);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground] NoSuchAlgorithmException ", e,
					true);
			handler.removeMessages(TIME_OUT_FLAG);
		}
		return result;
	}
}
