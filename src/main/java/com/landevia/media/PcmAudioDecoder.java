/*
 * Decodes an audio track with MediaCodec into a byte ring buffer that AudioThread reads from.
 * hasCapacityFor pulls more codec output into the ring when too few bytes are buffered, and read
 * copies bytes out, wrapping at the end. The ring starts at one second of 16-bit audio and doubles
 * whenever it is full, up to 2097152 bytes. The reported position is the first output timestamp
 * plus the duration of the bytes read so far.
 */
package com.landevia.media;

import android.media.MediaFormat;

import com.landevia.app.AppInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

final class PcmAudioDecoder extends CodecDecoder implements AudioSource {
	private int channels;
	private MediaPlayer owner;
	// ring buffer
	private ByteBuffer ringBuffer;
	private int available;
	private int capacity;
	private int readPos;

	private long decodedFrames;

	PcmAudioDecoder(MediaPlayer owner, MediaFormat format, String mime, int channelCount) throws IOException {
		super(owner, format, mime);

		this.owner = owner;
		this.channels = channelCount;
		// Channels times rate times two bytes; for example, 2 channels at 48000 Hz give 192000
		// bytes.
		this.capacity = (channels * owner.sampleRate << 1);
		ringBuffer = ByteBuffer.allocate(capacity);

		codec.configure(format, null, null, 0);
		codec.start();
	}

	@Override
	public final synchronized int read(byte[] dst, int offset, int size) {
		size = Math.min(size, available);
		if (readPos + size < capacity) {
			((Buffer) ringBuffer).limit(readPos + size);
			((Buffer) ringBuffer).position(readPos);
			ringBuffer.get(dst, offset, size);
		} else {
			// Wrapping read: with capacity 192000, readPos 191000 and size 4096, 1000 bytes come
			// from the end and 3096 from the start, leaving readPos at 3096.
			int tail = capacity - readPos;
			((Buffer) ringBuffer).limit(capacity);
			((Buffer) ringBuffer).position(readPos);
			ringBuffer.get(dst, offset, tail);
			((Buffer) ringBuffer).limit(size - tail);
			((Buffer) ringBuffer).position(0);
			ringBuffer.get(dst, offset + tail, size - tail);
		}

		available -= size;
		readPos = (readPos + size) % capacity;
		// Counts frames handed out; for example, 4096 bytes of stereo are 1024 frames.
		decodedFrames += size / (channels << 1);

		return size;
	}

	@Override
	public final long getPositionUs() {
		if (lastTimestampUs != Long.MIN_VALUE)
			return lastTimestampUs + decodedFrames * 1000000L / owner.sampleRate;
		return Long.MIN_VALUE;
	}

	@Override
	public final boolean hasCapacityFor(int maxSamples) {
		if (maxSamples > available) {
		    drainOutput();
        }
		return maxSamples <= available;
	}

	@Override
	public final int getChannelCount() {
		return channels;
	}

	@Override
	final synchronized void drainOutput() {
		if (outputIndex < 0) {
			super.drainOutput();
		}
		if (this.outputIndex >= 0 && bufferInfo.presentationTimeUs < 0) {
			AppInfo.logger.warn("skipping audio with negative pts %f", bufferInfo.presentationTimeUs/1e6);
			codec.releaseOutputBuffer(outputIndex, false);
			outputIndex = -1;
			return;
		}
		// The first accepted buffer fixes lastTimestampUs, which getPositionUs builds on.
		if (outputIndex >= 0 && lastTimestampUs == Long.MIN_VALUE) {
			if (bufferInfo.presentationTimeUs > 2305843009213693952L) {
				AppInfo.logger.warn("skipping audio with bad timestamp");
				codec.releaseOutputBuffer(outputIndex, false);
				outputIndex = -1;
				return;
			}
			lastTimestampUs = bufferInfo.presentationTimeUs;
		}

		// check whether there is space available, otherwise grow buffer
		if (outputIndex >= 0 && available == capacity && capacity < 2097152) {
			// Grows only when the ring is full and decoded output is waiting. The live bytes are
			// copied in order to the start of the new buffer, so readPos becomes 0.
			int newSize = Math.min(capacity << 1, 2097152);
			ByteBuffer newBuffer = ByteBuffer.allocate(newSize);
			AppInfo.logger.log("grow audio buffer from %d to %d", capacity, newSize);

			if (readPos + available <= capacity) {
				((Buffer) ringBuffer).position(readPos);
				((Buffer) ringBuffer).limit(readPos + available);
				newBuffer.put(ringBuffer);
			} else {
				((Buffer) ringBuffer).position(readPos);
				((Buffer) ringBuffer).limit(capacity);
				newBuffer.put(ringBuffer);

				((Buffer) ringBuffer).position(0);
				((Buffer) ringBuffer).limit(readPos + available - capacity);
				newBuffer.put(ringBuffer);
			}

			readPos = 0;
			capacity = newSize;
			ringBuffer = newBuffer;
		}

		while (outputIndex >= 0 && available < capacity && !endOfStream) {
			int size = Math.min(bufferInfo.size, capacity - available);
			if (size > 0) {
				// copy into ring buffer
				int writePos = (readPos + available) % capacity;
				// Copies no further than the end of the ring, so output that wraps takes two
				// passes of the loop.
				int copied = Math.min(size, capacity - writePos);

				ByteBuffer decoded = codec.getOutputBuffers()[this.outputIndex];
				((Buffer) decoded).limit(bufferInfo.offset + copied);
				((Buffer) decoded).position(bufferInfo.offset);

				((Buffer) ringBuffer).limit(writePos + copied);
				((Buffer) ringBuffer).position(writePos);

				ringBuffer.put(decoded);
				available += copied;

				// A partly copied output buffer stays held with its offset advanced. It is
				// released only once all its bytes are in the ring.
				bufferInfo.offset += copied;
				bufferInfo.size -= copied;
			}
			if (bufferInfo.size == 0) {
				codec.releaseOutputBuffer(outputIndex, false);
				outputIndex = -1;
			}
		}

		if (available == capacity) {
			AppInfo.logger.log("audio track full, audioSize=%d, maxAudioSize=%d", capacity, 2097152);
		}
	}
}
