package com.landevia.media;

/**
 * Signals available, decoded video frames
 */
interface VideoTrack extends TrackRenderer
{
	/**
	 * @return whether track is in ready state
	 */
	boolean isReady();
	/**
	 * @return frame duration in <i>microseconds</i>
	 */
	long getFrameDurationUs();
	/**
	 * Drop current frame
	 */
	void dropFrame();
}
