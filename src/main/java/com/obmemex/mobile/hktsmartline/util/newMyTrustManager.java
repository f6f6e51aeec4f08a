package com.obmemex.mobile.hktsmartline.util;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server check: rejects empty input, allows five auth types, then checks leaf validity and the
 * chain against the platform default.
 */
public class newMyTrustManager implements X509TrustManager {

	@Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException{
    	// Step 1) Check if the the X509Certificate[] in the param is null or empty
        if(cert == null || cert.length == 0) {
            throw new IllegalArgumentException("Certificate is null or empty");
        }

        // Step 2) Check if the the String in the param is null or empty
        if (authType == null || authType.length() == 0) {
           throw new IllegalArgumentException("AuthType is null or empty");
        }

        // Step 3) Check if the authType is correct			
        if (!Constants.release)
			Log.d("On-the-go", ("AuthType: " + authType));
		
		boolean authTypeIsCorrect = false;
		// Case-insensitive match. Any other type, such as "DH_anon", is rejected.
		if ( authType.equalsIgnoreCase("ECDHE_RSA") ||
			authType.equalsIgnoreCase("ECDHE_ECDSA") ||
			authType.equalsIgnoreCase("RSA") ||
			authType.equalsIgnoreCase("ECDSA") ||
			authType.equalsIgnoreCase("GENERIC") ||
			authType.equalsIgnoreCase("DHE_RSA") ||
			authType.equalsIgnoreCase("DHE_DSS")
		) {
			authTypeIsCorrect = true;
		}
		
		
		if (authTypeIsCorrect) {
			// Validity is checked only on cert[0], against the current time. Failures from either
			// step are rethrown as one CertificateException without the cause.
			try {
				((X509Certificate) cert[0]).checkValidity();
				// verify the chain against the system trust store
				defaultTrustManager().checkServerTrusted(cert, authType);
			} catch (Exception e) {
				throw new CertificateException("Certificate not valid or trusted.");
			}
		} else {
			throw new CertificateException("Cert is not trusted, authType not correct: " + authType);
		}
    }

    /**
     * Built on every call. It returns the first X509TrustManager from the default factory.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException("Default trust manager unavailable", e);
        }
        throw new CertificateException("Default trust manager unavailable");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
