package com.landevia.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * Delegates to browser-compatible hostname matching; a mismatch is logged and the connection is
 * rejected.
 */
final class AppHostnameVerifier implements HostnameVerifier {

	private HostnameVerifier delegate = new BrowserCompatHostnameVerifier();

	public final boolean verify(String s, SSLSession session) {
		boolean flag;
		if (!delegate.verify(s, session)) {
			AppInfo.logger.warn("unverified hostname: %s", s);
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
}
