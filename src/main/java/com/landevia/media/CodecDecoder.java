/*
 * Wraps a MediaCodec decoder created by MIME type, used both by the reader thread, which feeds
 * input, and by whoever drains output. The methods that hold the monitor keep codec calls from
 * interleaving. queueInput copies a packet into a free input buffer, or drains output instead when
 * none is free. drainOutput skips buffer-change and format-change notices and records end of
 * stream. Configuring and starting the codec is left to the subclass.
 */
package com.landevia.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base routines common to media codecs (audio/video)
 */
abstract class CodecDecoder implements TrackRenderer {
	final MediaCodec codec;
	final MediaCodec.BufferInfo bufferInfo;
	boolean endOfStream;
	boolean released;
	/**
	 * Output buffer index kept across calls. -1 means none is held, which is also MediaCodec's
	 * try-again code.
	 */
	int outputIndex;
	long lastTimestampUs;

	CodecDecoder(MediaPlayer owner, MediaFormat format, String mime) throws IOException {
		codec = MediaCodec.createDecoderByType(mime);
		bufferInfo = new MediaCodec.BufferInfo();
		outputIndex = -1;
		lastTimestampUs = Long.MIN_VALUE;
	}

	@Override
	public long getPositionUs() {
		return lastTimestampUs;
	}

	@Override
	public final synchronized boolean queueInput(ByteBuffer buf, long ptsUs) {
		int queueIndex = codec.dequeueInputBuffer(0);
		if (queueIndex >= 0) {
			ByteBuffer[] inBuffers = codec.getInputBuffers();
			ByteBuffer dst = inBuffers[queueIndex];
			((Buffer) dst).clear();
			dst.put(buf);
			codec.queueInputBuffer(queueIndex, 0, buf.limit(), ptsUs, 0);
		} else {
			// Dispatches to a subclass override where there is one.
			drainOutput();
        }

		return queueIndex >= 0;
	}

	@Override
	public final boolean isEnded() {
		return endOfStream;
	}

	@Override
	public final synchronized boolean signalEndOfInput() {
		int queueIndex = codec.dequeueInputBuffer(0);
		if (queueIndex >= 0) {
            codec.queueInputBuffer(queueIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

		return queueIndex >= 0;
	}

	@Override
	public final synchronized void release() {
		codec.stop();
		codec.release();
		released = true;
	}

	synchronized void drainOutput() {
	    if (outputIndex == -1) {
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
		while (true) {
			switch (outputIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
					continue;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					codec.getOutputFormat();
					outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
					continue;
			}
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
            }
			break;
		}
	}
}
