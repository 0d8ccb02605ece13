/*
 * Removes a node from the owner's audio group and then releases it; stop posts this task 500 ms
 * later instead of releasing the node at once.
 */
package com.landevia.vr;

final class OverlayReleaseTask implements Runnable {
	private VideoPlayer owner;
	private Node overlay;

	OverlayReleaseTask(VideoPlayer owner , Node overlay) {
		super();
		this.owner = owner;
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		owner.audioGroup.removeNode(overlay);
		overlay.release();
	}
}
