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

/**
 * A cached server resource with an age limit; its metadata is loaded from SQLite and its file is
 * named by the SHA-1 of its name.
 */
public final class ServerFile extends ObservableValue
{

	static File dir;	
	static Map files;
	static SQLiteDatabase database;
	public final String name;
	final File file;
	long maxAge;
	long loadTime;
	long modified;
	long expires;

	private ServerFile( String s, long i )
	{
		this( s, i, 0, 0 );
	}

	private ServerFile( String s, long l, long l1, long l2 )
	{
		name = s;
		file = new File( dir, Utils.sha1( s ) );
		maxAge = l;
		modified = l1;
		expires = l2;
	}

	public static ServerFile get( String s )
	{
		// The default maximum age is 0x36ee80 ms, which is 1 hour.
		return get( s, 0x36ee80L );
	}

	public static ServerFile get( String s, long l )
	{
		ServerFile serverfile;
		Map map = files;
		synchronized(map)
		{
			if((serverfile = (ServerFile)files.get(s)) == null)
			{
				serverfile = new ServerFile(s, l);
				files.put(s, serverfile);
				// Wakes the server-files thread so it sees the new entry.
				files.notify();
			} else
			{
				serverfile.maxAge = l;
				// A shorter maxAge pulls expiry earlier but never pushes it later.
				serverfile.expires = Math.min(serverfile.expires, serverfile.modified + l);
			}
		}
		return serverfile;
	}

	static String readFile( File f )
		throws IOException
	{
		// The whole file is read into one array, so this only works for files under 2 GB. A stream
		// that ends early is treated as an error. Bytes are decoded with the platform charset.
		byte abyte[] = new byte[(int)f.length()];
		FileInputStream _fis = new FileInputStream(f);
		try
		{
			int i;
			for ( i = 0; i < abyte.length; )
			{
				int j = _fis.read( abyte, i, abyte.length - i );
				if ( j < 0 )
				{
					throw new IOException( "read error" );
				}
				i += j;
			}
		}
		finally
		{
			_fis.close();
		}
		return new String( abyte );
	}

	static void init( Context context )
	{
		dir = context.getDir( "serverfiles", 0 );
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
				// The database stores times in seconds; they are converted to milliseconds here.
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
				// Entries loaded from the database get a one-day maximum age, 86400000 ms.
				files.put( key, new ServerFile( key, 86400000L, modified, expires ) );
			}
		}
		finally
		{
			cursor.close();
		}
		String as[] = dir.list();
		int j = as.length;
		for ( int i = 0; i < j; i++ )
		{
			String s1 = as[i];
			// Cleans up after an interrupted update: a ".new" file is discarded, and a ".old" file
			// is restored only when its target is unreadable.
			if ( s1.endsWith( ".new" ) )
			{
				(new File( dir, s1 )).delete();
			}
			else if ( s1.endsWith( ".old" ) )
			{
				File f = new File( dir, s1.substring( 0, s1.length() - 4 ) );
				File f1 = new File( dir, s1 );
				if ( f.canRead() )
					f1.delete();
				else
					f1.renameTo( f );
			}
		}
		Network.idleObservers.addObserver( new IdleObserver() );
		Network.stateObservers.addObserver( new IdleObserver() );
		Main.observers.addObserver( new IdleObserver() );
		Thread thread = new ServerFilesThread( "server files" );
		thread.setDaemon( true );
		thread.start();
		return;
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
		// A new observer is told the current file at once, and an uncached file wakes the update
		// thread.
		ObservableValue.notifyObserver( observer, this );
		if ( !isCached() )
		{
			Map map = files;
			synchronized(map)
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
		// Cached means both times are set; an expiry of 0 from a version or locale mismatch forces
		// a refresh.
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
		// Shows the age and the time left in seconds; values of 0 or below are printed as they
		// are.
		return String.format( "ServerFile[%s, %d, %d]", new Object[] {
			name, Long.valueOf( modified <= 0L ? modified : (now - modified) / 1000L ), Long.valueOf( expires <= 0L ? expires : (expires - now) / 1000L )
		});
	}
}
