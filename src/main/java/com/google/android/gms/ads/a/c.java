/*
 * A helper thread, started by its own constructor, waits up to the given milliseconds for a() to
 * count down a one-shot latch. If the wait times out or is interrupted, it calls a() on the
 * listener and sets the flag that b() reports.
 */
package com.google.android.gms.ads.a;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class c extends Thread {
	private CountDownLatch c;
	/**
	 * Held weakly, so a listener that has been garbage-collected is skipped and b() stays false.
	 */
	private WeakReference a;
	private boolean d;
	private long b;

	public c(a listener, long timeoutMillis) {
		a = new WeakReference(listener);
		b = timeoutMillis;
		c = new CountDownLatch(1);
		d = false;
		start();
	}

	private void c() {
		a listener = (a) a.get();
		if (listener != null) {
			listener.a();
			d = true;
		}
	}

	public final void a() {
		c.countDown();
	}

	public final boolean b() {
		return d;
	}

	@Override
	public final void run() {
		try {
			if (!c.await(b,
					TimeUnit.MILLISECONDS))
				c();
		} catch (InterruptedException e) {
			c();
		}
	}
}
