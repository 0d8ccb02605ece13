/*
 * Delayed skip back: it calls playPrevious only if the captured player is still the owner's
 * current one, so a skip meant for a replaced video is dropped.
 */
package com.landevia.vr;

import com.landevia.media.PlaybackControl;

final class PreviousVideoTask implements Runnable {
	private VideoPlayer vp;
	private PlaybackControl mp;

	PreviousVideoTask(VideoPlayer vp , PlaybackControl mp) {
		super();
		this.vp = vp;
		this.mp = mp;
	}

	@Override
	public final void run() {
		if(mp == vp.player) vp.playPrevious();
	}
}
