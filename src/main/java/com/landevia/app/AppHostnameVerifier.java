/*
 * Checks HTTPS hostnames with BrowserCompatHostnameVerifier and returns its answer unchanged,
 * logging a warning with the hostname whenever it rejects one; Network.init installs it as the
 * HttpsURLConnection default.
 */
package com.landevia.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

final class AppHostnameVerifier implements HostnameVerifier {

	private HostnameVerifier delegate = new BrowserCompatHostnameVerifier();

	public final boolean verify(String hostname, SSLSession session) {
		boolean verified;
		if (!delegate.verify(hostname, session)) {
			AppInfo.logger.warn("unverified hostname: %s", hostname);
			verified = false;
		} else {
			verified = true;
		}
		return verified;
	}
}
