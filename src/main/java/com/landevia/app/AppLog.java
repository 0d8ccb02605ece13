/*
 * Writes every level through android.util.Log under one fixed tag. Only info checks the inherited
 * enabled flag; debug, warn and error always write. The Throwable overloads hand off to the
 * inherited infoException and errorException, except debug(Throwable), which writes the inherited
 * stack-trace text as a debug line.
 */
package com.landevia.app;

import android.util.Log;

import com.landevia.json.Logger;

/**
 * The root of the logger tree: children forward here, and this writes through android.util.Log
 * under one tag.
 */
public final class AppLog extends Logger
{
	private static final String TAG = "landevia";
	public static final AppLog log = new AppLog();

	private AppLog()
	{
		super( null, "app" );
	}

	/**
	 * String.format runs only when arguments come, so "100%" with no arguments is logged as
	 * written.
	 */
	private static String format( String format, Object... args )
	{
		return args == null || args.length == 0 ? format : String.format( format, args );
	}

	@Override
	public final void info( String format, Object... args )
	{
		// Info is the only level that the enabled flag silences.
		if ( enabled )
			Log.i( TAG, format( format, args ) );
	}

	@Override
	public final void debug( String format, Object... args )
	{
		Log.d( TAG, format( format, args ) );
	}

	@Override
	public final void warn( String format, Object... args )
	{
		Log.w( TAG, format( format, args ) );
	}

	@Override
	public final void error( String format, Object... args )
	{
		Log.e( TAG, format( format, args ) );
	}

	public final void log( String format, Object... args )
	{
		info( format, args );
	}

	public final void log( Throwable throwable )
	{
		infoException( throwable );
	}

	public final void debug( Throwable throwable )
	{
		debug( "exception: %s", stackTraceToString( throwable ) );
	}

	public final void error( Throwable throwable )
	{
		errorException( throwable );
	}

	public final void logError( Throwable throwable )
	{
		errorException( throwable );
	}

	public final void exception( Throwable throwable )
	{
		errorException( throwable );
	}

	public final void reportError( Throwable throwable )
	{
		errorException( throwable );
	}
}
