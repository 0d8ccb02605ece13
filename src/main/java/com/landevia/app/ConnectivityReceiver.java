/*
 * Keeps Network.connected and Network.metered in step with the platform's connectivity broadcasts;
 * Network.init registers it.
 */
package com.landevia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectivityReceiver extends BroadcastReceiver
{
	public final void onReceive( Context context, Intent intent )
	{
		if ( !intent.getAction().equals( "android.net.conn.CONNECTIVITY_CHANGE" ) )

			return;
		boolean connected;

		if ( intent.getBooleanExtra( "noConnectivity", false ) )
		{
			connected = false;
		}
		else
		{
			connected = true;
		}
		// State observers and the idle check run only on a real change; a repeated broadcast with
		// the same state only refreshes metered.
		if ( Network.connected != connected )
		{
			Network.connected = connected;
			Network.stateObservers.notifyObservers( Network.connected );
			Network.scheduleIdleCheck();
		}
		Network.metered = Network.connected && Network.connectivityManager.isActiveNetworkMetered();
	}
}
