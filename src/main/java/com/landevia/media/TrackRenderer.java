package com.landevia.media;

import java.nio.ByteBuffer;

/**
 * Processes elementary streams (video or audio)
 */
interface TrackRenderer
{
	/**
	 * @return current decoder position in <i>microseconds</i>
	 */
	long getPositionUs();
	/**
	 * Queue input
	 *
	 * @param buf - input data
	 * @param ptsUs - PTS of data, in <i>microseconds</i>
	 * @return true if accepted
	 */
	boolean queueInput(ByteBuffer buf, long ptsUs);
	/**
	 * @return true if all input has been decoded
	 */
	boolean isEnded();
	/**
	 * Signal EOS for input
	 */
	boolean signalEndOfInput();
	/**
	 * Frees resources
	 */
	void release();
}
