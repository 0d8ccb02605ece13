package com.landevia.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.landevia.json.Logger;

/**
 * The app's identity and the root logger. The SDK values are known at class load; the package
 * values are filled by init, which Main runs first.
 */
public final class AppInfo
{
	public static final AppLog logger = AppLog.log;
	public static final String sdkName = "android";
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	public static final int sdkInt = sdkVersion;
	public static String packageName;
	public static String versionName;
	public static int versionCode;
	public static String displayVersion;
	public static String appId;

	private AppInfo()
	{
	}

	/**
	 * The child forwards to the root logger, as AppLog's own comment describes.
	 */
	public static Logger getLogger( String name )
	{
		return logger.getChild( name );
	}

	/**
	 * Must run before anything reads packageName, versionName, versionCode, displayVersion or
	 * appId; until then they are null or 0.
	 */
	static void init( Context context )
	{
		packageName = context.getPackageName();
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo( packageName, 0 );
			versionName = info.versionName;
			versionCode = info.versionCode;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			// Start-up stops here rather than going on with null version fields.
			throw new RuntimeException( e );
		}
		// For example, versionName 1.2 and versionCode 34 give 1.2.34.
		displayVersion = versionName + "." + versionCode;
		// User-Agent of every connection Network opens.
		appId = packageName + "/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		logger.info( "%s %s, sdk %d, model %s", packageName, displayVersion, sdkInt, Build.MODEL );
	}
}
