/*
 * Runs a background message loop for Main.mainHandler and notifies waiters on the Main instance
 * once that handler is set.
 */
package com.landevia.app;

import android.os.Looper;
import android.os.Process;

final class LooperThread extends Thread
{
	private Main main;

	LooperThread( Main main, String name )
	{
		super( name );
		this.main = main;
	}

	public final void run()
	{
		Looper.prepare();
		// Must follow Looper.prepare, since MessageHandler binds to the constructing thread's
		// Looper.
		Main.mainHandler = new MessageHandler( this );
		synchronized(main)
		{
			main.notifyAll();
		}
		Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
		Looper.loop();
	}
}
