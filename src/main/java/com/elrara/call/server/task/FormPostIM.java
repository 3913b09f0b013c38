/*
 * Sends a multipart form post for IM requests on a background thread, reusing the connection and
 * field-writing methods of FormsPostSimulator. Fields go out in a fixed order: the body as
 * content, then every map entry, then the optional file. The server reply from endPost becomes the
 * task result.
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

public class FormPostIM extends FormsPostSimulator {


	protected Map<String, String> maps;


	public FormPostIM(Context mContext, Handler mHandler, String body,
			String httpsUrl, String mFile, int recvId, Map<String, String> maps, int sendId) {
		super(mContext, mHandler, body, httpsUrl, mFile, recvId);
		// The map is kept by reference and cleared after a successful post, so the caller's map is
		// empty afterwards.
		this.maps = maps;
		this.sendId = sendId;
	}


	@Override
	protected String doInBackground(Object... params) {
		String result = "";
		// When the connect-error flag is already set, no request is made and the result stays an
		// empty string.
		if (isConnectError) {

		} else {
			try {
				openHttpConnection();
				if (!TextUtils.isEmpty(body))
					writeTextForm2Server("content", body);
				if (maps != null && maps.size() > 0) {
					// Entries are written in the map's own iteration order.
					Iterator iter = maps.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
						LogUtils.debug("FormsPostSimulator", "[key] " + key + " : value "
								+ maps.get(key));
						writeTextForm2Server(key, maps.get(key));
					}
				}
				if (!TextUtils.isEmpty(mFile)) {
					LogUtils.debug("FormsPostSimulator", "[doInBackground]" + mFile);
					writeFileForm2Server("file", "application/octet-stream",
							mFile);
				}
				// end the post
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
		}

		return result;
	}

}
