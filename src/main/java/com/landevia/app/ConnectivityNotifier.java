package com.landevia.app;

/**
 * Passes a fixed foreground flag to Main.observers when it runs.
 */
final class ConnectivityNotifier
	implements Runnable
{
	private boolean foreground;

	ConnectivityNotifier( boolean foreground )
	{
		this.foreground = foreground;
	}

	public final void run()
	{
		Main.observers.notifyObservers( foreground );
	}
}
