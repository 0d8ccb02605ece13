package com.landevia.app;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Every method accepts any certificate chain without checking it, and the list of accepted issuers
 * is empty.
 */
final class TrustAllManager implements X509TrustManager
{
	public final void checkClientTrusted(X509Certificate[] xac, String s)
	{
	}

	public final void checkServerTrusted(X509Certificate[] xac, String s)
	{
	}

	public final X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
