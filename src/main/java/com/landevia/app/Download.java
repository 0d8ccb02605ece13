/*
 * Each Download is a queued file fetch whose observers hear its final state; the static queue,
 * sorted by DownloadComparator and guarded by the Download.class monitor, is drained by the thread
 * init starts.
 */
package com.landevia.app;

import android.content.Context;

import java.io.File;
import java.util.TreeSet;

public class Download extends ObservableValue {

	static TreeSet queue;
	static File downloadDir;
	
	public String url;
	public DownloadState state;
	File file;
	int order;
	int size;

	@Override
	public final void addObserver(Observer observer) {
		super.addObserver(observer);
		// An observer added after the download finished as Ready or Failed is told at once.
		if (state.ordinal() >= DownloadState.Ready
				.ordinal()) {
			observer.onChanged(state);
		}
	}

	static void init(Context context) {
		downloadDir = context.getDir("download", Context.MODE_PRIVATE);
		queue = new TreeSet(new DownloadComparator());
		new DownloadThread(0).start();
	}

	static synchronized void setState(Download download,
			DownloadState state, int order, int size) {
		// Removed before the state changes and re-added after, because state is a sort key;
		// changing it inside the TreeSet would leave the entry unfindable.
		if (download.state != state) {
			queue.remove(download);
			download.state = state;
			download.order = download.order;
			download.size = download.size;
			queue.add(download);
		}
	}
}
