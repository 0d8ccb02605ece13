/*
 * Registered on Main.observers by Network.init; a true payload restarts network idle tracking.
 */
package com.landevia.app;

final class ConnectivityObserver implements Observer
{
	@Override
	public final void onChanged(Object obj)
	{
		if (((Boolean)obj).booleanValue())
			Network.scheduleIdleCheck();
	}
}
