package com.landevia.media;

import java.nio.ByteBuffer;

/** A media data buffer. */
public class MediaPacket {
  /** The track index, from 0 through {@link MediaReader#ntracks} - 1. */
  public int track;

  /** The packet position from the beginning of the current track, in seconds. */
  public double pts;

  /** The packet's 0-based index from the beginning of the current track. */
  public int index;

  /** Whether the packet is a keyframe. */
  public boolean sync;

  /** The media bytes to read or write. */
  public final ByteBuffer buf;

  /** Constructs a new packet with the specified byte buffer size. */
  public MediaPacket(int bufsize) {
    // The buffer is direct so native code can reach its memory without a copy.
    this.buf = ByteBuffer.allocateDirect(bufsize);
  }

  @Override
  public String toString() {
    return String.format(
        "MediaPacket(track=%d, index=%d, pts=%f, size=%d, sync=%s)",
        track, index, pts, buf.limit(), sync);
  }
}
