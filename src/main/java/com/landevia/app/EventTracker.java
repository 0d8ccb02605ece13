/*
 * Appends one JSON line per call to the events file under the EventTracker.class lock, which
 * UploadManager.collect also takes, so no line is written while the file is being moved into the
 * pending upload. init must run first, because file is null until then.
 */
package com.landevia.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.landevia.json.JsonObject;

/**
 * Records events, one JSON object a line (event name, time, then the key/value pairs), in a file
 * that UploadManager sends.
 */
public final class EventTracker
{
	static File file;

	private EventTracker()
	{
	}

	static void init( Context context )
	{
		file = new File( context.getFilesDir(), "events" );
	}

	public static void track( String name, Object... keyValuePairs )
	{
		JsonObject event = new JsonObject();
		event.put( "event", name );
		event.put( "time", Long.valueOf( System.currentTimeMillis() ) );
		// Elements are read in pairs, and an odd last one is dropped, e.g. track("a", "n", 1, "x")
		// stores only n=1.
		for ( int i = 0; i + 1 < keyValuePairs.length; i += 2 )
			event.put( String.valueOf( keyValuePairs[i] ), keyValuePairs[i + 1] );
		String line = event.toString();
		AppInfo.logger.info( "track %s", line );
		synchronized(EventTracker.class)
		{
			try
			{
				FileOutputStream out = new FileOutputStream( file, true );
				try
				{
					out.write( (line + "\n").getBytes( "UTF-8" ) );
				}
				finally
				{
					out.close();
				}
			}
			catch ( IOException e )
			{
				AppInfo.logger.warnException( e );
			}
		}
	}
}
