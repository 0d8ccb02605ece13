/*
 * A JsonObject mirrored into a private SharedPreferences file named after the package and the
 * given name. The constructor loads every stored entry, and put, remove and clear write through
 * with a synchronous commit before changing the in-memory copy. init must run first, since it sets
 * the context used by the constructor and static helpers and creates the shared instance that
 * getDeviceId uses.
 */
package com.landevia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import com.landevia.json.JsonObject;
import com.landevia.json.Utils;

public final class Preferences extends JsonObject
{
	public static Preferences instance;
	private static Context context;
	private static String deviceId;
	private SharedPreferences prefs;

	public Preferences(String name)
	{
		AppInfo.logger.info("loading prefs %s", name);
		prefs = context.getSharedPreferences(AppInfo.packageName + "." + name, Context.MODE_PRIVATE);
		for(Iterator it = prefs.getAll().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			// super.put skips the write-back, so loading does not rewrite the file.
			super.put((String)entry.getKey(), entry.getValue());
		}

	}

	public static String getDeviceId()
	{
		// Lookup order: the cached static, then the stored "did", then a new id from ANDROID_ID,
		// or a random UUID when that is null or equals the excluded value, prefixed and hashed
		// with Utils.sha1 and stored so later runs reuse it.
		if(deviceId == null && (deviceId = instance.getStringOr("did", null)) == null)
		{
			String secureId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			if(secureId == null || secureId.equals("9774d56d682e549c"))
				secureId = UUID.randomUUID().toString();
			deviceId = Utils.sha1("zout" + secureId);
			instance.put("did", deviceId);
		}
		return deviceId;
	}

	static void init(Context context)
	{
		Preferences.context = context;
		instance = new Preferences("shared");
	}

	public static boolean isUnknownSourcesEnabled()
	{
		try
		{
			// A missing setting counts as disabled.
			return Settings.System.getInt(context.getContentResolver(), "install_non_market_apps") == 1;
		}
		catch(Settings.SettingNotFoundException ex)
		{
			return false;
		}
	}

	@Override
	public final JsonObject put(String name, Object value)
	{
		// Stored types: a JsonObject goes in as its text and comes back as a String after reload;
		// non-Float numbers become long, so 2.7 is stored as 2 while memory keeps 2.7. Other types
		// throw before anything is written.
		if(value == null)
			remove(name);
		else
		if(value instanceof Boolean)
			prefs.edit().putBoolean(name, ((Boolean)value).booleanValue()).commit();
		else
		if(value instanceof String)
			prefs.edit().putString(name, (String)value).commit();
		else
		if(value instanceof JsonObject)
			prefs.edit().putString(name, ((JsonObject)value).toString()).commit();
		else
		if(value instanceof Float)
			prefs.edit().putFloat(name, ((Float)value).floatValue()).commit();
		else
		if(value instanceof Number)
			prefs.edit().putLong(name, ((Number)value).longValue()).commit();
		else
			throw new RuntimeException("invalid value: " + name + "=" + value);
		return super.put(name, value);
	}

	@Override
	public final Object remove(String name)
	{
		prefs.edit().remove(name).commit();
		return super.remove(name);
	}

	@Override
	public final void clear()
	{
		prefs.edit().clear().commit();
		super.clear();
	}

}
