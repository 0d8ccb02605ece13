package com.landevia.app;

import android.content.Context;
import android.os.Build;

import java.util.List;

import com.landevia.json.ReflectiveJson;
import com.landevia.preview.jackwhite.R;

/**
 * The server's device configuration, e.g. {"compatible": ["Pixel 5"], "atmos": ["Pixel 5"]}: the
 * models that play the videos and the models that decode Atmos. instance starts empty (loadedAt 0)
 * and is replaced each time the config file is loaded.
 */
public final class RemoteConfig extends ReflectiveJson
{
	/**
	 * volatile, so readers on other threads see the config that ConfigObserver publishes.
	 */
	public static volatile RemoteConfig instance = new RemoteConfig();
	public List<String> compatible;
	public List<String> atmos;
	public transient long loadedAt;

	static void init( Context context )
	{
		ServerFile.get( context.getString( R.string.config_url ) ).addObserver( new ConfigObserver() );
	}

	public final boolean isCompatible()
	{
		// Until a config is loaded the lists are null, so every model counts as not compatible.
		return compatible != null && compatible.contains( Build.MODEL );
	}

	public final boolean isAtmosCompatible()
	{
		return atmos != null && atmos.contains( Build.MODEL );
	}

	public static boolean isTrial()
	{
		// The trial flag lives in Preferences, not in the server's config.
		return Preferences.instance.isTrue( "trial" );
	}

	public static void setTrial( boolean trial )
	{
		Preferences.instance.put( "trial", Boolean.valueOf( trial ) );
	}
}
