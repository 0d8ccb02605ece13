package com.landevia.vr;

/**
 * Loads video metadata and refreshes the UI.
 */
final class PreviewLoader implements Runnable {
	/** the video item to load */
	private VideoEntry video;

	/** our parent */
	private VideoLibrary videoHolder;

	PreviewLoader(VideoLibrary library, VideoEntry video) {
		videoHolder = library;
		this.video = video;
	}

	@Override
	public final void run() {
		// The row is inserted only once the probe succeeds, but listeners hear about the update in
		// both cases, so the UI can leave its pending state.
		if (video.probeMetadata()) {
			videoHolder.insertVideo(video);
			videoHolder.notifyUpdated(video);
			videoHolder.notifyTouched(video);
		} else {
			videoHolder.notifyUpdated(video);
		}
	}
}
