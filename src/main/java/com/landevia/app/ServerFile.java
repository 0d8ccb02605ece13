/*
 * Server files cached under a private directory, one file per name, named by Utils.sha1 of it,
 * with their times kept in a SQLite table. init loads those times, tidies leftover .new and .old
 * files, hooks IdleObserver into the idle, state and Main observers, and starts the daemon
 * ServerFilesThread. The files map is both registry and monitor: get and addObserver call notify
 * on it when a file is new or not cached, waking at most one thread waiting there. Callers observe
 * a ServerFile to hear of its updates; update sends a ServerFileRequest with the name and last
 * modified time.
 */
package com.landevia.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.landevia.json.Utils;

public final class ServerFile extends ObservableValue
{

	static File dir;	
	/**
	 * Maps name to ServerFile; guarded by its own monitor.
	 */
	static Map files;
	static SQLiteDatabase database;
	public final String name;
	final File file;
	/**
	 * maxAge, modified and expires are in milliseconds; modified and expires are epoch times, with
	 * 0 meaning unknown.
	 */
	long maxAge;
	long loadTime;
	long modified;
	long expires;

	private ServerFile( String name, long maxAge )
	{
		this( name, maxAge, 0, 0 );
	}

	private ServerFile( String name, long maxAge, long modified, long expires )
	{
		this.name = name;
		// dir must already be set by init.
		file = new File( dir, Utils.sha1( name ) );
		this.maxAge = maxAge;
		this.modified = modified;
		this.expires = expires;
	}

	public static ServerFile get( String name )
	{
		// The default maxAge is 3600000 ms, one hour.
		return get( name, 0x36ee80L );
	}

	public static ServerFile get( String name, long maxAge )
	{
		ServerFile serverfile;
		synchronized(files)
		{
			if((serverfile = (ServerFile)files.get(name)) == null)
			{
				serverfile = new ServerFile(name, maxAge);
				files.put(name, serverfile);
				files.notify();
			} else
			{
				// A known file keeps the earlier of its expiry and modified + maxAge, so a new
				// maxAge can only bring expiry forward: modified 1000 with maxAge 3600000 caps
				// expires at 3601000. An expires of 0 stays 0.
				serverfile.maxAge = maxAge;
				serverfile.expires = Math.min(serverfile.expires, serverfile.modified + maxAge);
			}
		}
		return serverfile;
	}

	static String readFile( File f )
		throws IOException
	{
		// Sized from the file length and read until full; hitting the end early throws. Bytes
		// decode with the platform default charset.
		byte bytes[] = new byte[(int)f.length()];
		FileInputStream in = new FileInputStream(f);
		try
		{
			int i;
			for ( i = 0; i < bytes.length; )
			{
				int count = in.read( bytes, i, bytes.length - i );
				if ( count < 0 )
				{
					throw new IOException( "read error" );
				}
				i += count;
			}
		}
		finally
		{
			in.close();
		}
		return new String( bytes );
	}

	static void init( Context context )
	{
		dir = context.getDir( "serverfiles", Context.MODE_PRIVATE );
		AppInfo.logger.info( "base=%s", dir );
		files = new HashMap();
		database = (new ServerFilesDatabase( context, "server-files-v1.db", null, 2 )).getWritableDatabase();
		Cursor cursor = database.rawQuery( "SELECT name, modified, expires, version, lang, locale FROM files", null );
		try
		{
			Locale locale = Locale.getDefault();
			
			while ( cursor.moveToNext() )
			{

				String key = cursor.getString( 0 );
				// Stored times are seconds and are turned into milliseconds; rows loaded here get
				// a maxAge of one day.
				long modified = 1000L * cursor.getLong( 1 );
				String version = cursor.getString( 3 );
				String lang = cursor.getString( 4 );
				String loc = cursor.getString( 5 );
				long expires = 0L;
				// cached expiry only holds for the same app version and locale
				if ( version.equals( AppInfo.versionName ) && lang.equals( locale.getLanguage() ) && loc.equals( locale.toString() ) )
				{
					expires = 1000L * cursor.getLong( 2 );
				}
				files.put( key, new ServerFile( key, 86400000L, modified, expires ) );
			}
		}
		finally
		{
			cursor.close();
		}
		String names[] = dir.list();
		for ( int i = 0; i < names.length; i++ )
		{
			String fileName = names[i];
			// .new files are dropped; a .old file replaces its target only when the target can't
			// be read, and is deleted otherwise.
			if ( fileName.endsWith( ".new" ) )
			{
				(new File( dir, fileName )).delete();
			}
			else if ( fileName.endsWith( ".old" ) )
			{
				File target = new File( dir, fileName.substring( 0, fileName.length() - 4 ) );
				File oldFile = new File( dir, fileName );
				if ( target.canRead() )
					oldFile.delete();
				else
					oldFile.renameTo( target );
			}
		}
		Network.idleObservers.addObserver( new IdleObserver() );
		Network.stateObservers.addObserver( new IdleObserver() );
		Main.observers.addObserver( new IdleObserver() );
		Thread thread = new ServerFilesThread( "server files" );
		thread.setDaemon( true );
		thread.start();
	}

	static void update( ServerFile serverFile )
	{
		AppInfo.logger.info( "updating %s", serverFile );
		ServerFileRequest.create( serverFile.name, serverFile.modified, new UpdateCallback( serverFile ) ).send();
	}

	@Override
	public final void addObserver( Observer observer )
	{
		super.addObserver( observer );
		// The new observer gets this file at once; a file that is not cached also wakes the
		// waiting thread.
		ObservableValue.notifyObserver( observer, this );
		if ( !isCached() )
		{
			synchronized(files)
			{
				files.notify();
			}
		}
	}

	/**
	 * Drops the observers, so none hears of later updates; the cached file stays.
	 */
	public final void cancel()
	{
		clear();
	}

	public final boolean isCached()
	{
		// Checks only that both times are known, not whether expires has passed.
		return modified > 0L && expires > 0L;
	}

	public final File getFile()
	{
		return file;
	}

	public final String read()
		throws IOException
	{
		return readFile( file );
	}

	public final String toString()
	{
		long now = System.currentTimeMillis();
		// Shows seconds since modified and seconds until expiry; values of 0 or less appear raw.
		return String.format( "ServerFile[%s, %d, %d]",
			name, modified <= 0L ? modified : (now - modified) / 1000L, expires <= 0L ? expires : (expires - now) / 1000L );
	}
}
