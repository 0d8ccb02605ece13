package com.landevia.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Stores the answer to a ServerFileRequest: new contents go to ".new" and replace the file through
 * ".old" (ServerFile.init cleans up after an interruption), the times go to the files table, and
 * the observers are told.
 */
final class UpdateCallback
{
	private final ServerFile serverFile;

	UpdateCallback( ServerFile serverFile )
	{
		this.serverFile = serverFile;
	}

	final void onLoaded( byte[] body, long lastModified ) throws IOException
	{
		File file = serverFile.file;
		File newFile = new File( file.getPath() + ".new" );
		File oldFile = new File( file.getPath() + ".old" );
		// The body goes to .new first, so a failed write leaves the current file untouched.
		FileOutputStream out = new FileOutputStream( newFile );
		try
		{
			out.write( body );
		}
		finally
		{
			out.close();
		}
		// The current file is moved to .old rather than deleted, so a copy survives until the new
		// one is in place.
		if ( file.exists() && !file.renameTo( oldFile ) )
			throw new IOException( "cannot rename " + file );
		if ( !newFile.renameTo( file ) )
			throw new IOException( "cannot rename " + newFile );
		// .old is removed only once the new file is in place.
		oldFile.delete();
		long now = System.currentTimeMillis();
		// Without a Last-Modified header, the download time stands in.
		store( lastModified > 0L ? lastModified : now, now );
		AppInfo.logger.info( "updated %s", serverFile );
		serverFile.notifyObservers( serverFile );
	}

	final void onNotModified()
	{
		boolean wasCached = serverFile.isCached();
		// The modified time stays the same and only the expiry moves forward.
		store( serverFile.modified, System.currentTimeMillis() );
		AppInfo.logger.info( "not modified %s", serverFile );
		// Observers already saw this content unless the cached copy was not valid before.
		if ( !wasCached )
			serverFile.notifyObservers( serverFile );
	}

	private void store( long modified, long now )
	{
		// Locked, because ServerFilesThread reads these times under the same monitor.
		synchronized(ServerFile.files)
		{
			serverFile.modified = modified;
			serverFile.expires = now + serverFile.maxAge;
		}
		// Times are stored with the app version and the locale; for example, 90500 ms is written
		// as 90.
		Locale locale = Locale.getDefault();
		// The table keeps times in seconds.
		ServerFile.database.execSQL(
			"INSERT OR REPLACE INTO files(name, modified, expires, version, lang, locale) VALUES(?, ?, ?, ?, ?, ?)",
			new Object[] {
				serverFile.name, Long.valueOf( serverFile.modified / 1000L ), Long.valueOf( serverFile.expires / 1000L ),
				AppInfo.versionName, locale.getLanguage(), locale.toString()
			});
	}
}
