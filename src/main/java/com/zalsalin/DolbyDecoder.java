/*
 * Bridges compressed input to PCM output through native decoder and renderer handles. queueInput
 * decodes each input into a reusable direct buffer and queues it, blocking while maxPacketCount
 * packets are pending; read renders queued packets one at a time into renderBuffer and copies PCM
 * into the caller's array. getPositionUs subtracts still-unplayed audio from the latest queued
 * timestamp. release takes the monitor, then decoderLock, then rendererLock, while read and
 * queueInput drop the monitor before taking either lock, so release waits for any native call in
 * flight.
 */
package com.zalsalin;

import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Decodes packets into a bounded queue on the producer thread and renders them lazily on the
 * reader thread; all shared state is guarded by this object's monitor, and native calls run
 * outside it, each under its handle's lock, which release also takes.
 */
public class DolbyDecoder {

  /**
   * Caps the decoded data held in the queue. For example, a 16384-byte maximum decoder output
   * gives maxPacketCount = 4194304 / 16384 = 256.
   */
  private static final int DECODED_BYTES = 1024 * 4096; // 4 MEGA BYTES

  private final Queue<ByteBuffer> freeBuffers;
  private final Queue<ByteBuffer> decodedBuffers;
  private final ByteBuffer renderBuffer;
  private final int decoderHandle;
  private final int rendererHandle;
  private final Object decoderLock = new Object();
  private final Object rendererLock = new Object();

  private final int renderBufferSize;
  private final int maxDecoderBufferSize;
  private final int maxPacketCount;
  /**
   * Counts packets that are decoded but not yet rendered. queueInput increments it, and read
   * decrements it only after rendering, so a packet still counts while it is being rendered.
   */
  private int pendingCount;
  private int samplesPerPacket;
  private int sampleRate;
  private long timeUs;
  private boolean endOfInput;
  private boolean released;

  static {
    System.loadLibrary("ARenderer");
    System.loadLibrary("BaseAudioDecoder");
    System.loadLibrary("DolbyDecoder");
  }

  public DolbyDecoder(MediaFormat format) {
    decoderHandle = nativeDolbyDecoderAllocate();
    maxDecoderBufferSize = nativeDolbyDecoderGetMaxOutputBufferSize(decoderHandle);
    maxPacketCount = (DECODED_BYTES / maxDecoderBufferSize);

    ByteBuffer specificInfo = format.getByteBuffer("csd-0");
    if (specificInfo != null) {
      nativeDolbyDecoderInit(decoderHandle, specificInfo, specificInfo.limit());
    } else {
      log("warning, csd-0 missing in format: %s", format);
    }

    rendererHandle = nativeDolbyRendererAllocate();
    renderBufferSize = nativeDolbyRendererGetMaxOutputBufferSize(rendererHandle);
    // A frame is 4 bytes here, so an 8192-byte render buffer holds 2048 frames.
    samplesPerPacket = renderBufferSize / 4;
    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

    freeBuffers = new ArrayDeque<>();
    decodedBuffers = new ArrayDeque<>();
    // The limit is set to zero below so the first read finds no bytes and fetches a packet instead
    // of copying unwritten data.
    renderBuffer = ByteBuffer.allocateDirect(renderBufferSize);

    nativeDolbyRendererInit(rendererHandle, sampleRate);
    ((Buffer) renderBuffer).limit(0);

    log("decoder buffer size = %d", maxDecoderBufferSize);
    log("render buffer size = %d", renderBufferSize);
    log("maxPacketCount = %d", maxPacketCount);
    log("sample rate = %d", sampleRate);
    log("samplesPerPacket = %d", samplesPerPacket);
  }

  private static void log(String msg, Object... args) {
    Log.d("dolby", String.format(msg, args));
  }

  private native int nativeDolbyDecoderAllocate();

  private native void nativeDolbyDecoderRelease(int decoder);

  private native boolean nativeDolbyDecoderInit(
      int decoder, ByteBuffer specificInfo, int specificInfoSize);

  private native int nativeDolbyDecoderGetMaxOutputBufferSize(int decoder);

  private native int nativeDolbyDecoderDecode(
      int decoder, ByteBuffer in, int maxIn, ByteBuffer out);

  private native int nativeDolbyRendererAllocate();

  private native void nativeDolbyRendererRelease(int renderer);

  private native boolean nativeDolbyRendererRotation(int renderer, float x, float y, float z, float w);

  private native boolean nativeDolbyRendererInit(int renderer, int sampleRate);

  private native int nativeDolbyRendererGetMaxOutputBufferSize(int render);

  private native int nativeDolbyRendererRender(int render, ByteBuffer in, int maxIn, ByteBuffer out, int sampleRate, int samplesPerPacket);

  public int read(byte[] out, int offset, int len) {
    int totalBytes = 0;
    while (len > 0) {
      final ByteBuffer packet;
      synchronized (this) {
        if (released) return -1;
        // Leftover rendered bytes are drained before another packet is rendered; continue
        // re-checks released under the monitor.
        int newBytes = renderBuffer.remaining();
        if (newBytes > 0) {
          newBytes = (newBytes > len) ? len : newBytes;
          renderBuffer.get(out, offset, newBytes);
          offset += newBytes;
          len -= newBytes;
          totalBytes += newBytes;
          continue;
        }
        // No queued packet ends the loop, so the call returns what was copied, possibly 0, rather
        // than blocking.
        packet = decodedBuffers.poll();
        if (packet == null) break;
      }
      final int newBytes;
      // Rendering runs outside the monitor so queueInput can keep decoding. released is re-checked
      // here because release holds rendererLock while it frees the handles.
      synchronized (rendererLock) {
        newBytes = released ? -1 : nativeDolbyRendererRender(rendererHandle, packet, packet.limit(), renderBuffer, sampleRate, samplesPerPacket);
      }
      synchronized (this) {
        // Math.max leaves an empty buffer on a failed render. The packet returns to the free list,
        // and notify wakes a producer blocked on a full queue.
        pendingCount--;
        ((Buffer) renderBuffer).position(0);
        ((Buffer) renderBuffer).limit(Math.max(newBytes, 0));
        freeBuffers.add(packet);
        notify();
      }
      // A negative render result ends the read; bytes already copied into out are returned.
      if (newBytes < 0) return totalBytes > 0 ? totalBytes : -1;
    }
    return totalBytes;
  }

  public final synchronized long getPositionUs() {
    // Pending packets count frames; the remaining render bytes are 4 per frame.
    final int writeCount = pendingCount * samplesPerPacket + (renderBuffer.remaining() >> 2);
    // Example: timeUs 1000000, two pending packets of 1024 frames, 400 bytes left: 2048 + 100 =
    // 2148 frames, which at 48000 Hz is 44750 µs, so the result is 955250.
    return timeUs - (writeCount * 1000000L / sampleRate);
  }

  public final void setRotation(float[] rot) {
    synchronized (rendererLock) {
      if (!released) nativeDolbyRendererRotation(rendererHandle, rot[0], rot[1], rot[2], rot[3]);
    }
  }

  public final synchronized boolean hasCapacityFor(int packetSize) {
    // Compares packetSize with the pending audio in bytes: leftover render bytes plus pending
    // frames times 4.
    return packetSize <= renderBuffer.remaining() + ((pendingCount * samplesPerPacket) << 2);
  }

  /** Decodes the buffer and queues the result for rendering. Call read to get the rendered PCM frames */
  public final boolean queueInput(ByteBuffer in, long timeUs) {
    ByteBuffer packet;
    synchronized (this) {
      // The loop re-checks after every wake-up. read notifies after each render and release
      // notifies on shutdown.
      while (!released && pendingCount >= maxPacketCount) {
        try {
          wait();
        } catch (InterruptedException e) {
          return false;
        }
      }
      if (released) return false;
      // Reuses a returned buffer, or allocates one sized for the largest decoder output.
      packet = freeBuffers.poll();
      if (packet == null) {
        packet = ByteBuffer.allocateDirect(maxDecoderBufferSize);
      }
    }

    final int bytesWritten;
    synchronized (decoderLock) {
      // Decoding runs outside the monitor so read is not blocked; a negative result makes the call
      // return false.
      bytesWritten = released ? -1 : nativeDolbyDecoderDecode(decoderHandle, in, in.limit(), packet);
    }
    if (bytesWritten < 0) return false;
    synchronized (this) {
      // Zero bytes means no output for this input: the buffer is recycled and timeUs keeps its
      // earlier value. Otherwise timeUs becomes the time of the newest queued audio.
      if (bytesWritten > 0) {
        ((Buffer) packet).limit(bytesWritten);
        decodedBuffers.add(packet);
        pendingCount++;
        this.timeUs = timeUs;
        notify();
      } else {
        freeBuffers.add(packet);
      }
    }

    return true;
  }

  public final synchronized boolean isEnded() {
    // A packet being rendered stays pending, and rendered bytes may still wait to be read.
    return endOfInput && pendingCount == 0 && !renderBuffer.hasRemaining();
  }

  public final synchronized boolean signalEndOfInput() {
    endOfInput = true;
    notify();
    return true;
  }

  public final int getChannelCount() {
    // Always 2, whatever the channel count in the input format.
    return 2;
  }

  /**
   * The released flag turns repeat calls into no-ops. notify wakes a blocked queueInput, which
   * then returns false.
   */
  public final synchronized void release() {
    synchronized (decoderLock) {
      synchronized (rendererLock) {
        if (!released) {
          freeBuffers.clear();
          decodedBuffers.clear();
          nativeDolbyDecoderRelease(decoderHandle);
          nativeDolbyRendererRelease(rendererHandle);
          released = true;
          notify();
        }
      }
    }
  }

  @Override
  public void finalize() {
    // Frees the native handles if release was never called; the call does nothing if they are
    // already freed.
    release();
  }
}
