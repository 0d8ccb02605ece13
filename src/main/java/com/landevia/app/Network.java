/*
 * Process-wide network state and helpers. init, which needs Preferences.init to have run for its
 * cookie store, reads current connectivity, installs the hostname verifier and a cookie handler
 * persisted through Preferences, registers ConnectivityReceiver to keep connected and metered
 * current, and starts idle tracking. Connections opened here fail at once when offline and send
 * AppInfo.appId as User-Agent; streams from openStream restart idle tracking on close. Idle
 * detection is a timer task guarded by the idleObservers monitor, which scheduleIdleCheck creates
 * and IdleCheckTask cancels.
 */
package com.landevia.app;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import com.landevia.json.Utils;

public final class Network {

	public static boolean metered;
	public static boolean connected;
	public static boolean idle;

	private static Timer timer;
	static ConnectivityManager connectivityManager;
	public static final ObservableValue idleObservers = new ObservableValue();
	public static final ObservableValue stateObservers = new ObservableValue();
	/**
	 * Non-null only while an IdleCheckTask is scheduled; read and written under the idleObservers
	 * monitor.
	 */
	static TimerTask idleTask;
	/**
	 * lastActiveTime and lastBytes form the baseline that IdleCheckTask compares the current time
	 * and total traffic against.
	 */
	static long lastActiveTime;
	static long lastBytes;
	
	public static InputStream openStream(URLConnection connection)
			throws IOException {
		return new CountingInputStream(connection.getInputStream());
	}

	public static URLConnection openConnection(String url) throws IOException {
		return openConnection(new URL(url));
	}

	public static URLConnection openConnection(URL url) throws IOException {
		// Refuses before touching the URL, so callers such as DownloadThread get an IOException
		// and retry later.
		if (!connected)
			throw new IOException("no network");
		URLConnection connection = url.openConnection();
		connection.setRequestProperty("User-Agent", AppInfo.appId);
		return connection;
	}

	static void init(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		connected = info != null && info.isAvailable();
		metered = connected && connectivityManager.isActiveNetworkMetered();
		// A daemon timer, so pending idle checks don't keep the process alive.
		timer = new Timer("network", true);

		// disable HTTP keep-alive before API level 8
		if (AppInfo.sdkInt < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
		HttpsURLConnection.setDefaultHostnameVerifier(new AppHostnameVerifier());
		// The cookie store restores its persisted cookies from the "cookies" preferences file.
		CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(new Preferences("cookies")),
				CookiePolicy.ACCEPT_ORIGINAL_SERVER));
		CookieSyncManager.createInstance(context);
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.removeExpiredCookie();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(new ConnectivityReceiver(), intentFilter);
		Main.observers.addObserver(new ConnectivityObserver());
		scheduleIdleCheck();
		if (!connected) {
			AppInfo.logger.warn("network not connected");
		}
		if (metered) {
			AppInfo.logger.warn("network is metered");
		}
	}

	public static byte[] readBody(URLConnection connection) throws IOException {
		String contentEncoding = connection.getContentEncoding();
		String originalLength = connection.getHeaderField("Content-Original-Length");
		
		// The expected length comes from Content-Original-Length when given, else from
		// Content-Length only for unencoded bodies, since an encoded body's Content-Length is not
		// its decoded size; otherwise it is -1. Example: gzip with Content-Original-Length 2000
		// passes 2000. A non-numeric header throws NumberFormatException.
		int len;
		if (originalLength != null)
			len = Integer.valueOf(originalLength);
		else if (contentEncoding == null) {
			String contentLength = connection.getHeaderField("Content-Length");
			if (contentLength != null)
				len = Integer.valueOf(contentLength);
			else
				len = -1;
		} else
			len = -1;
		
		InputStream in = Network.openStream(connection);
		try {
			// Only gzip is decoded; any other encoding is returned as received.
			if ("gzip".equals(contentEncoding))
				in = new GZIPInputStream(in);
			return Utils.readFully(in, len);
		} finally {
			in.close();
		}
	}

	public static String readString(URLConnection connection)
			throws IOException {
		return new String(readBody(connection), "UTF-8");
	}

	static void scheduleIdleCheck() {
		synchronized (Network.idleObservers) {
			// Only one task runs at a time; an existing one is left alone, but lastActiveTime is
			// still refreshed, which puts any idle verdict ten seconds from now.
			if (idleTask == null && connected) {
				lastBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				idleTask = new IdleCheckTask();
				// First check after ten seconds, then one every two.
				timer.schedule(idleTask, 10000L, 2000L);
			}
			lastActiveTime = System.currentTimeMillis();
		}
	}

}
