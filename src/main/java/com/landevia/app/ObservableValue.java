/*
 * Copy-on-write observer list: additions build a new array under the lock, while notifyObservers
 * walks a snapshot without locking, so an observer added during a notification misses that round.
 */
package com.landevia.app;

public class ObservableValue
{
	private static final Observer EMPTY_OBSERVERS[] = new Observer[0];
	private Observer observers[] = EMPTY_OBSERVERS;

	public static void notifyObserver( Observer observer, Object obj )
	{
		try
		{
			// An exception from one observer is logged so the rest are still notified.
			observer.onChanged( obj );
		}
		catch ( Throwable throwable )
		{
			AppInfo.logger.warnException( throwable );
		}
	}

	public synchronized void addObserver( Observer observer )
	{
		if ( observer == null )
			throw new NullPointerException( "null observer" );

		// Duplicates are not checked, so an observer added twice is notified twice.
		Observer grown[] = new Observer[observers.length + 1];

		System.arraycopy( observers, 0, grown, 0, observers.length );
		grown[observers.length] = observer;
		observers = grown;
	}

	public final void notifyObservers( Object obj )
	{
		Observer snapshot[] = observers;

		for ( int i = 0; i < snapshot.length; i++ )
		{
			notifyObserver( snapshot[i], obj );
		}
	}

	public final synchronized void clear()
	{
		observers = EMPTY_OBSERVERS;
	}

}
