/*
 * Forwards any observed change to the owning video's library as a notifyTouched call.
 */
package com.landevia.vr;

import com.landevia.app.Observer;

final class VideoUpdateListener implements Observer {
	private VideoEntry video;

	VideoUpdateListener(VideoEntry video) {
		this.video = video;
	}

	@Override
	public final void onChanged(Object changed) {
		this.video.manager.notifyTouched(this.video);
	}
}
