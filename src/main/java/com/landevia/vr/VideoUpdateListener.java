package com.landevia.vr;

import com.landevia.app.Observer;

/**
 * Observer that relays a remote thumbnail's change to the library as a touch.
 */
final class VideoUpdateListener implements Observer {
	private VideoEntry v;

	VideoUpdateListener(VideoEntry video) {
		this.v = video;
	}

	@Override
	public final void onChanged(Object v) {
		this.v.manager.notifyTouched(this.v);
	}
}
