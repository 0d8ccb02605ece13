package com.landevia.vr;

import com.landevia.media.PlaybackControl;

/**
 * Advances to the next video if, when it runs, the player it was made for is still current.
 */
final class NextVideoTask implements Runnable {
	private VideoPlayer owner;
	private PlaybackControl video;

	NextVideoTask(VideoPlayer vp , PlaybackControl mp) {
		super();
		this.owner = vp;
		this.video = mp;
	}

	@Override
	public final void run() {
		if(video == owner.player) owner.playNext();
	}
}
