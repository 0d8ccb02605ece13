package com.landevia.app;

import android.os.Process;

import java.util.Iterator;

/**
 * Updates server files one at a time while connected: an uncached file at once, an expired one
 * when the network is idle. A failed file is tried again after RETRY_DELAY ms. It waits on
 * ServerFile.files, which new entries, connectivity, foreground and idle changes notify.
 */
final class ServerFilesThread extends Thread
{
	private static final long RETRY_DELAY = 30000L;

	ServerFilesThread( String name )
	{
		super( name );
	}

	public final void run()
	{
		Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
		while ( true )
		{
			try
			{
				ServerFile next = null;
				synchronized(ServerFile.files)
				{
					long now = System.currentTimeMillis();
					// 0 waits until notified.
					long wait = 0L;
					if ( Network.connected )
					{
						for ( Iterator it = ServerFile.files.values().iterator(); it.hasNext(); )
						{
							ServerFile serverFile = (ServerFile)it.next();
							boolean cached = serverFile.isCached();
							// The file is due at the later of its expiry and RETRY_DELAY after the
							// last attempt. For example, expiry 100000 and loadTime 80000 make it
							// due at 110000. An uncached file only waits out the retry delay.
							long due = Math.max( cached ? serverFile.expires : 0L, serverFile.loadTime + RETRY_DELAY );
							if ( due > now )
							{
								// Keeps the shortest wait, so the thread wakes for the earliest
								// due file.
								if ( wait == 0L || due - now < wait )
									wait = due - now;
							}
							else if ( !cached || Network.idle )
							{
								// An expired cached file waits for an idle network; an uncached
								// one goes at once.
								next = serverFile;
								break;
							}
						}
					}
					if ( next == null )
					{
						ServerFile.files.wait( wait );
						continue;
					}
					// Set under the lock before the update, so a failed update waits RETRY_DELAY
					// before the next try.
					next.loadTime = now;
				}
				// Runs outside the lock, so the network request does not block others that lock
				// ServerFile.files.
				ServerFile.update( next );
			}
			catch ( Throwable t )
			{
				// Every Throwable is caught, so one bad file cannot end the thread.
				AppInfo.logger.errorException( t );
			}
		}
	}
}
