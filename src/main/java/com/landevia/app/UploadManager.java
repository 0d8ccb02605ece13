package com.landevia.app;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import com.landevia.json.FormEncoder;
import com.landevia.json.HttpBody;
import com.landevia.json.Utils;
import com.landevia.preview.jackwhite.R;

/**
 * Uploads the events EventTracker recorded. The upload runs on the background looper, so callers
 * never wait; events that fail to upload stay in the pending file for the next flush.
 */
public final class UploadManager
{
	static String url;
	static File pending;

	private UploadManager()
	{
	}

	static void init( Context context )
	{
		url = context.getString( R.string.upload_url );
		pending = new File( context.getFilesDir(), "events.upload" );
	}

	/**
	 * Uploads only over an unmetered network.
	 */
	public static void flush()
	{
		forceFlush( false );
	}

	/**
	 * With force set, uploads over a metered network too.
	 */
	public static void forceFlush( boolean force )
	{
		// This only posts a task; when disconnected nothing is posted and the events stay on disk.
		if ( Network.connected && ( force || !Network.metered ) )
			Main.postOnMain( new UploadTask() );
	}

	/**
	 * Moves the recorded events behind any that are still pending; runs on the background looper.
	 */
	static void collect() throws IOException
	{
		// The same lock as EventTracker.track, so no line is appended while the file is moved or
		// copied.
		synchronized(EventTracker.class)
		{
			File events = EventTracker.file;
			if ( !events.exists() )
				return;
			if ( !pending.exists() )
			{
				// When nothing is pending, a rename moves the events without copying them.
				events.renameTo( pending );
				return;
			}
			FileInputStream in = new FileInputStream( events );
			try
			{
				FileOutputStream out = new FileOutputStream( pending, true );
				try
				{
					Utils.copy( in, out );
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
			// Reached only after the copy; an exception above leaves the events file in place.
			events.delete();
		}
	}

	static void upload() throws IOException
	{
		// Collects first, so this upload carries everything recorded up to now.
		collect();
		// Nothing is sent for a missing or empty pending file.
		if ( !pending.exists() || pending.length() == 0 )
			return;
		FormEncoder query = new FormEncoder();
		query.put( "did", Preferences.getDeviceId() );
		query.put( "app", AppInfo.packageName );
		query.put( "version", AppInfo.versionName );
		query.put( "model", Build.MODEL );
		query.put( "sdk", Integer.valueOf( AppInfo.sdkInt ) );
		// The device details go in the query string and the events in the body.
		HttpURLConnection connection = (HttpURLConnection)Network.openConnection( url + "?" + query.toQueryString() );
		try
		{
			connection.setRequestMethod( "POST" );
			new HttpBody( "application/x-ndjson", pending ).writeTo( connection );
			int code = connection.getResponseCode();
			// Any 2xx code counts as success.
			if ( code / 100 != 2 )
				throw new IOException( "upload failed: HTTP " + code );
			AppInfo.logger.info( "uploaded %d bytes of events", pending.length() );
			// Events tracked during the upload are still in EventTracker.file, so deleting pending
			// loses none of them.
			pending.delete();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
