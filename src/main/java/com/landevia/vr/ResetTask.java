/*
 * Restarts the whole app through the owner's BaseVRApp; the end-of-trial dialog is handed one of
 * these.
 */
package com.landevia.vr;

final class ResetTask implements Runnable {
	private VideoPlayer owner;

	ResetTask(VideoPlayer vp) {
		super();
		this.owner = vp;
	}

	@Override
	public final void run() {
		((BaseVRApp)owner.app).restartApp();
	}
}
