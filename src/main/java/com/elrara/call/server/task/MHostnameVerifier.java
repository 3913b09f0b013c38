/*
 * Delegates every hostname check to the platform's default HTTPS verifier and returns its verdict
 * unchanged.
 */
package com.elrara.call.server.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MHostnameVerifier implements HostnameVerifier {
	
	@Override 
	public boolean verify(String hostname, SSLSession session) { 
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session); 
	}
}
