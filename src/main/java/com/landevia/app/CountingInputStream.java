/*
 * Wraps response streams from Network.openStream so that closing one counts as network activity
 * and restarts idle tracking.
 */
package com.landevia.app;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class CountingInputStream extends FilterInputStream {

	CountingInputStream(InputStream in) {
		super(in);
	}

	public void close() throws IOException {
		// Runs before the underlying close, so idle tracking restarts even if that close throws.
		Network.scheduleIdleCheck();
		super.close();
	}

}
