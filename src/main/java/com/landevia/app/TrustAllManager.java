package com.landevia.app;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server chains are checked by the platform's default trust manager; client chains are accepted
 * without checking, and the list of accepted issuers is empty.
 */
final class TrustAllManager implements X509TrustManager
{
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		TrustManagerFactory factory;
		try {
			factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
