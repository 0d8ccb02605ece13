/*
 * Delayed skip forward: it calls playNext only if the owner's current player is still the one
 * captured here, so a skip meant for a replaced video is dropped.
 */
package com.landevia.vr;

import com.landevia.media.PlaybackControl;

final class NextVideoTask implements Runnable {
	private VideoPlayer owner;
	private PlaybackControl player;

	NextVideoTask(VideoPlayer owner , PlaybackControl player) {
		super();
		this.owner = owner;
		this.player = player;
	}

	@Override
	public final void run() {
		if(player == owner.player) owner.playNext();
	}
}
