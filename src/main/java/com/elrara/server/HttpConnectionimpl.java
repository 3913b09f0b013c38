/*
 * Opens an HttpURLConnection for a URL without connecting it. When isUseHttps is true, the cast to
 * HttpsURLConnection needs an https URL. The connection then gets a TLS socket factory built
 * around MX509TrustManager, and MHostnameVerifier checks the host name. The Context argument is
 * not used.
 */
package com.elrara.server;

import android.content.Context;

import com.elrara.call.server.task.MHostnameVerifier;
import com.elrara.call.server.task.MX509TrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpConnectionimpl {

	public static HttpURLConnection getConnection(String url,Context mContext,boolean isUseHttps) throws IOException, NoSuchAlgorithmException, KeyManagementException {
		URL myURL = new URL(url);
		HttpURLConnection myUrlConnection;
		if (isUseHttps) {
			HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) myURL
					.openConnection();
			myUrlConnection = httpsUrlConnection;
			/* 自定义证书及hostname校验 */
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A null key manager array means no client certificate is offered. Server certificate
			// checks come only from MX509TrustManager.
			sslContext.init(null,
					new TrustManager[]{new MX509TrustManager()},
					new SecureRandom());
			httpsUrlConnection.setSSLSocketFactory(sslContext
					.getSocketFactory());
			httpsUrlConnection.setHostnameVerifier(new MHostnameVerifier());
		} else {
            myUrlConnection = (HttpURLConnection) myURL
					.openConnection();
		}
	
		return myUrlConnection;
	}
}
