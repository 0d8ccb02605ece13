package com.landevia.media;

/**
 * Signals available, decoded audio samples
 */
interface AudioSource extends TrackRenderer
{
	/**
	 * @return number of bytes read
	 */
	int read(byte[] dst, int offset, int max);
	/**
	 * @return true if at least @maxSamples bytes are available
	 */
	boolean hasCapacityFor(int maxSamples);

    /**
     * Channel count of the samples this source yields.
     */
    int getChannelCount();

}
