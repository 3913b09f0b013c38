/*
 * Uploads a multipart form in the background: an optional "content" text part, one text part per
 * map entry, and an optional file under the field "image". endPost then sends the closing
 * delimiter and returns the reply. The map is cleared only after a reply is read, so a failed
 * request keeps its entries.
 */
package com.elrara.call.server.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elrara.call.comm.utils.LogUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

public class UploadHeadFormPostIM extends FormPostIM {

	public UploadHeadFormPostIM(Context mContext, Handler mHandler,
			String body, String url, String file, int id,
			Map<String, String> maps, int sendId) {
		super(mContext, mHandler, body, url, file, id, maps, sendId);

	}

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
			// Parts follow the map's key iteration order; any exception below leaves the result
			// empty.
			if (maps != null && maps.size() > 0) {
				Iterator<String> it = maps.keySet().iterator();
				
				while (it.hasNext()) {
					String key = it.next().toString();
					writeTextForm2Server(key, maps.get(key));
				}
			}
			
			if (!TextUtils.isEmpty(mFile)) {
				LogUtils.debug(FormsPostSimulator.TAG, "[doInBackground]" + mFile);
				writeFileForm2Server("image",
						"application/octet-stream", mFile);
			}
			result = endPost();
			if (maps != null) {
				maps.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
