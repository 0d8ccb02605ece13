package com.landevia.app;

/**
 * Passes a fixed connectivity flag to Main.observers when it runs.
 */
final class ConnectivityNotifier
	implements Runnable
{
	private boolean enabled;

	ConnectivityNotifier( boolean flag )
	{
		enabled = flag;
	}

	public final void run()
	{
		Main.observers.notifyObservers( Boolean.valueOf( enabled ) );
	}
}
