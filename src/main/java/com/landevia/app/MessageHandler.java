/*
 * Handler bound to the Looper of the thread that constructs it; any message reaching handleMessage
 * is logged as unexpected.
 */
package com.landevia.app;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
	MessageHandler( LooperThread thread )
	{
	}

	public final void handleMessage( Message message )
	{
		AppInfo.logger.error("unexpected: %s", message);
	}
}
