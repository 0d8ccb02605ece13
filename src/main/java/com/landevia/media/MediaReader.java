package com.landevia.media;

import android.content.Context;

import com.landevia.app.AppInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/** The interface to the native MP4 decoder. */
public class MediaReader {
  /** The underlying data source. */
  public final MediaSource source;

  /** The application context. */
  public final Context context;

  /** The overall duration in seconds. */
  public double duration;

  /** The average bitrate. */
  public int bitrate;

  /** The largest track buffer size in bytes. */
  public int maxsize;

  /** The list of individual tracks. */
  public final MediaTrack[] tracks;

  /** The number of tracks in this movie. */
  public int ntracks;

  /** The total number of media packets. */
  public int npackets;

  /** Whether the end of file has been reached. */
  public boolean eof;

  /** A map of loaded file metadata. */
  public final HashMap meta;

  /** The watermark copyright notice. */
  public static final String copyright =
      "Bento4 Software Copyright \u00A9 Axiomatic Systems LLC , 2002-2014 . "
          + "All rights reserved.";

  // The native decoder state.
  private boolean released;
  /**
   * Zero means the native decoder failed to open; the constructor throws in that case.
   */
  final int handle;

  static {
    System.loadLibrary("jaunt-media");
  }

  /**
   * Returns a new instance for the specified data source.
   * @param source The data source.
   */
  public MediaReader(Context context, MediaSource source) throws IOException {
    this.context = context;
    this.source = source;
    // nativeInit runs before tracks is allocated, so ntracks must already be filled in by the time
    // it returns.
    handle = nativeInit(source);

    meta = new HashMap();

    if (handle != 0) {
      tracks = new MediaTrack[ntracks];

      for (int i = 0; i < ntracks; i++) {
        tracks[i] = new MediaTrack(this, i);
      }

      String s = nativeGetMeta(handle, "Name");
      if (s != null) meta.put("title", s);

      s = nativeGetMeta(handle, "Album");
      if (s != null) {
        // Album metadata holds newline-separated key=value pairs. Entries with no '=' or an empty
        // key are skipped, and a later duplicate key overwrites an earlier one.
        for (String kv : s.split("\n")) {
          int n = kv.indexOf('=');
          if (n > 0) meta.put(kv.substring(0, n), kv.substring(n + 1));
        }
      }
    } else {
      throw new IOException("decoder failed to open: " + source);
    }
  }

  private native int nativeInit(MediaSource stream);

  private native String nativeGetMeta(int handle, String name);

  private native int nativeRead(int handle, MediaPacket pkt, ByteBuffer buf, int bufsize, int what);

  private native int nativeSeek(int handle, double pts, int mask, int flags, int backward);

  private native void nativeRelease(int handle);

  /**
   * Returns the next available packet for the selected tracks .
   * @param pkt The destination packet buffer.
   * @param what The selected track bitmask.
   * @return 1 if the next packet was returned in {@code pkt}, 0 if nothing was read,
   *         -1 if the end of file has been reached, or another negative code on a read error.
   */
  public final int readPacket(MediaPacket pkt, int what) throws IOException {
    if (released) {
      throw new IOException("decoder released");
    }

    int n = nativeRead(handle, pkt, pkt.buf, pkt.buf.capacity(), what);

    // -1 means end of file. Any other value below -1 is a read error, returned for the caller to
    // report.
    if (n == -1) {
      eof = true;
      return -1;
    }
    if (n < -1) {
      return n;
    }

    switch(n) {
      case 0:
        AppInfo.logger.info("read nothing");
        return 0;
      default:
        ((Buffer) pkt.buf).position(0).limit(n);
        return 1;
    }
  }

  /** Releases the underlying native decoder. */
  public final synchronized void release() {
    if (!released) {
      nativeRelease(handle);
      released = true;
    }
  }

  /** Seeks to the specified time from the beginning of the current movie. */
  public final void seek(double seconds) throws IOException {
    if (released) {
      throw new IOException("decoder released");
    }

    int n = nativeSeek(handle, seconds, 0, -1, -1);

    // On -1, eof is set here, but the throw below follows and the flag is left true.
    if (n == -1) {
      eof = true;
    }

    if (n < 0) {
      throw new IOException("seek failed: n=" + n);
    }

    // Only a successful seek clears eof.
    eof = false;
  }

  @Override
  public void finalize() {
    // release() is idempotent, so an earlier explicit release makes this call do nothing.
    release();
  }

  @Override
  public String toString() {
    return String.format("MediaReader(source=%s, duration=%f, ntracks=%d)",
        source, duration, ntracks);
  }
}
