package com.landevia.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The Application: runs the app's set-up before any activity starts. post and postDelayed run on
 * the UI looper; postOnMain and postOnMainDelayed on the background looper of
 * LooperThread.
 */
public final class Main extends Application
{
	public static Handler mainHandler;
	public static final ObservableValue observers = new ObservableValue();
	static boolean foreground;
	private static final Handler uiHandler = new Handler( Looper.getMainLooper() );

	@Override
	public final void onCreate()
	{
		super.onCreate();
		AppInfo.init( this );
		// The loop waits until mainHandler is set, because the init calls below and postOnMain
		// need it.
		synchronized(this)
		{
			// The handler is set anew by the thread started here.
			mainHandler = null;
			new LooperThread( this, "main" ).start();
			while ( mainHandler == null )
			{
				try
				{
					wait();
				}
				catch ( InterruptedException e )
				{
					// Start-up cannot go on without the background handler.
					throw new RuntimeException( e );
				}
			}
		}
		// These run after AppInfo.init and after the handler exists, in this order.
		Preferences.init( this );
		Network.init( this );
		ServerFile.init( this );
		EventTracker.init( this );
		UploadManager.init( this );
		RemoteConfig.init( this );
	}

	public static void post( Runnable runnable )
	{
		uiHandler.post( runnable );
	}

	public static void postDelayed( Runnable runnable, long delayMillis )
	{
		uiHandler.postDelayed( runnable, delayMillis );
	}

	public static void postOnMain( Runnable runnable )
	{
		// mainHandler is null until onCreate sets it, so callers must run after that.
		mainHandler.post( runnable );
	}

	public static void postOnMainDelayed( Runnable runnable, long delayMillis )
	{
		mainHandler.postDelayed( runnable, delayMillis );
	}

	/**
	 * A change is passed to observers on the background looper.
	 */
	public static void setForeground( boolean flag )
	{
		// Only a real change is posted; repeating the same value does nothing.
		if ( foreground != flag )
		{
			foreground = flag;
			postOnMain( new ConnectivityNotifier( flag ) );
		}
	}
}
