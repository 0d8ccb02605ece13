/*
 * Runs one GET for a server file and passes a 304 or 200 answer to the UpdateCallback. Every
 * IOException is logged and swallowed, so callers never see a failure, including an unexpected
 * status and errors from the callback.
 */
package com.landevia.app;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A conditional GET of a server file: sends If-Modified-Since when the file has a modified time
 * and passes the answer to the callback.
 */
final class ServerFileRequest
{
	private final String url;
	private final long modified;
	private final UpdateCallback callback;

	private ServerFileRequest( String url, long modified, UpdateCallback callback )
	{
		this.url = url;
		this.modified = modified;
		this.callback = callback;
	}

	static ServerFileRequest create( String url, long modified, UpdateCallback callback )
	{
		return new ServerFileRequest( url, modified, callback );
	}

	final void send()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)Network.openConnection( url );
			try
			{
				// Zero means no stored time, so the request goes out without a condition.
				if ( modified > 0L )
					connection.setIfModifiedSince( modified );
				int code = connection.getResponseCode();
				if ( code == HttpURLConnection.HTTP_NOT_MODIFIED )
					callback.onNotModified();
				else if ( code == HttpURLConnection.HTTP_OK )
					callback.onLoaded( Network.readBody( connection ), connection.getLastModified() );
				else
					throw new IOException( "HTTP " + code + " for " + url );
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch ( IOException e )
		{
			AppInfo.logger.warnException( e );
		}
	}
}
