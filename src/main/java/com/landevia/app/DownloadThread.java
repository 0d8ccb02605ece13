/*
 * Background worker that loops forever on the head of the download queue. It waits on the
 * Download.class monitor while the head is missing, not Pending, or the network is down; otherwise
 * it marks the head Active under that lock, fetches the URL into a .tmp file and renames it onto
 * the target. Connection failures put the entry back to Pending after a five second pause, while a
 * non-200 answer marks it Failed; Ready and Failed are announced to the download's observers.
 */
package com.landevia.app;

import android.os.Process;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import com.landevia.json.Utils;

final class DownloadThread extends Thread {

	private static final long RETRY_DELAY = 5000;

	DownloadThread(int id) {
		super("downloader-" + 0);
	}
	
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		do {
			try {
				Download download;
				synchronized (Download.class) {
					download = Download.queue.isEmpty() ? null : (Download) Download.queue.first();
					// The wait has no timeout, so the thread moves on only after a notify on
					// Download.class.
					if ( download == null || download.state != DownloadState.Pending || !Network.connected ) {
						Download.class.wait();
						continue;
					}
					
					// Active sorts after Pending, so once the lock is released the next pass sees
					// a different head.
					Download.setState(download, DownloadState.Active, 0, 0);
				}
				
				File file = new File(Download.downloadDir, download.file.getName() + ".tmp");
				try {
					HttpURLConnection connection = (HttpURLConnection) Network.openConnection(download.url);
					try {
						// get headers
						int code;
						try {
							code = connection.getResponseCode();
						} catch(final EOFException e) {
							connection.disconnect();
							Download.setState(download, DownloadState.Pending, 0, 0);
							Thread.sleep(RETRY_DELAY);
							continue;
						}

						if ( code != HttpURLConnection.HTTP_OK ) {
							connection.disconnect();
							Download.setState(download, DownloadState.Failed, 0, 0);
							download.notifyObservers(DownloadState.Failed);
							continue;
						}
						InputStream in = Network.openStream(connection);
						try {
							// A .tmp file left by an earlier failed try is truncated when opened
							// again here.
							FileOutputStream out = new FileOutputStream(file);
							try {
								Utils.copy(in, out);
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
						
						// update full file; a failed rename leaves no target, so the download fails
						DownloadState state = file.renameTo( download.file ) ? DownloadState.Ready : DownloadState.Failed;
						Download.setState( download, state, 0, 0 );
						download.notifyObservers( state );
					} catch(final IOException e) {
						connection.disconnect();
						// Rethrown so the outer handler logs it, resets the entry to Pending and
						// pauses.
						throw e;
					}
				} catch(final IOException e) {
					AppInfo.logger.warnException( e );
					Download.setState(download, DownloadState.Pending, 0, 0);
					// Waits before the entry is taken again, so a failing connection is not retried
					// in a tight loop.
					Thread.sleep(RETRY_DELAY);
				}
			} catch(final Throwable e) {
				// Any Throwable, including an InterruptedException from wait or sleep, is logged
				// and the loop goes on.
				AppInfo.logger.errorException( e );
			}
		} while( true );
	}
}
