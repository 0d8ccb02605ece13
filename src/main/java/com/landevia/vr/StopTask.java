/*
 * Runs VideoPlayer.stop when executed; onLookDown hands it to popScreen.
 */
package com.landevia.vr;

final class StopTask implements Runnable {
	private VideoPlayer vp;

	StopTask(VideoPlayer vp) {
		super();
		this.vp = vp;
	}

	@Override
	public final void run() {
		vp.stop();
	}
}
