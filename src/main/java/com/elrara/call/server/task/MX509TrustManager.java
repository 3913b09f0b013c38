/*
 * X509 trust manager whose server check hands any non-empty chain to the platform default trust
 * manager, which throws CertificateException when the chain is not trusted. Each certificate is
 * first passed to print.
 */
package com.elrara.call.server.task;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MX509TrustManager implements X509TrustManager {	

public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
	    	if (cert != null) {
	    		for (int k = 0; k < cert.length; k++) { 
	    			X509Certificate cer = cert[k];
	    			print(cer);
	    		} 
	    	}
 } 

public void checkServerTrusted(X509Certificate[] cert, String authType) 
		throws CertificateException { 
	    	if (cert != null) {
	    		for (int k = 0; k < cert.length; k++) { 
	    			X509Certificate cer = cert[k];
	    			print(cer);
	    		} 
	    		if (cert.length > 0) {
	    			// A fresh default trust manager is looked up on every call, so trust follows
	    			// the system store at that moment.
	    			defaultTrustManager().checkServerTrusted(cert, authType);
	    		}
	    	}
} 

public X509Certificate[] getAcceptedIssuers() { 
	return null; 
	
}

// The platform's default trust manager, used to validate server chains
private static X509TrustManager defaultTrustManager() throws CertificateException {
	try {
		// Initialising with a null KeyStore loads the platform's default trusted certificates. The
		// first X509TrustManager returned is used, and a failure to build one surfaces as
		// CertificateException.
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
	} catch (GeneralSecurityException e) {
		throw new CertificateException(e);
	}
	throw new CertificateException("no default X509TrustManager");
}

private void print(X509Certificate cer) {
    
	cer.getVersion();
    cer.getSigAlgName();
    cer.getType();
    cer.getPublicKey().getAlgorithm();
    cer.getSerialNumber();

    Principal principal = cer.getIssuerDN();
    principal.getName();

    }
}
