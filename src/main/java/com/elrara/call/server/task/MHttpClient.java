/*
 * Keeps one shared DefaultHttpClient created on first request; shutDown closes its connection
 * manager, ignoring errors, and clears it so the next call builds a new one.
 */
package com.elrara.call.server.task;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class MHttpClient {
	private static HttpClient mHttpClient;

	public synchronized static HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		return mHttpClient;
	}
	
	public synchronized static void shutDown() {
		if (mHttpClient != null) {
			try {
				mHttpClient.getConnectionManager().shutdown();
			} catch(Exception e) {
			}
			mHttpClient = null;
		}
		
	}
}
