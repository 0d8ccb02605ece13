package com.landevia.media;

import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A single track of a media file. */
public final class MediaTrack {
  /** The 0-based track index. */
  public final int index;

  /** The associated reader. */
  public final MediaReader reader;

  /** The four-letter codec identifier. */
  public String codec;

  /** The average bitrate. */
  public int bitrate;

  /** The largest track buffer size in bytes. */
  public int maxsize;

  /** The total number of packets in this track. */
  public int npackets;

  /** The video frame width. */
  public int width;

  /** The video frame height. */
  public int height;

  /** The video frame rate, in frames per second. */
  public double fps;

  /** The audio sampling rate. */
  public int samplerate;

  /** The number of audio channels. */
  public int nchannels;

  /** The total duration in seconds . */
  public double duration;

  /** The codec configuration data. */
  public byte[] csd0;

  public byte[] csd1;

  private int handle;

  public MediaTrack(MediaReader reader, int index) throws IOException {
    this.reader = reader;
    // This needs the parent reader's native handle, so it only works after MediaReader's
    // nativeInit has succeeded.
    this.handle = nativeInit(reader.handle, index);
    this.index = index;

    if (handle == 0) {
      throw new IOException("failed to create track " + index);
    }
  }

  private native int nativeInit(int handle, int trackIdx);

  /** Returns the corresponding media framework type name. */
  public final String getMimeType() {
    // Both hev1 and hvc1 map to HEVC. An unknown code gives the generic octet-stream type, so
    // neither branch below adds size or sample fields for it. A null codec throws.
    return codec.equals("avc1") ? MediaFormat.MIMETYPE_VIDEO_AVC
        : codec.equals("hev1") ? MediaFormat.MIMETYPE_VIDEO_HEVC
        : codec.equals("hvc1") ? MediaFormat.MIMETYPE_VIDEO_HEVC
        : codec.equals("hevc") ? MediaFormat.MIMETYPE_VIDEO_HEVC
        : codec.equals("mp4a") ? MediaFormat.MIMETYPE_AUDIO_AAC
        : codec.equals("ec-3") ? "audio/ec3a"
        : codec.equals("ec3a") ? "audio/ec3a"
        : "application/octet-stream";
  }

  /** Returns the native media format object. */
  public final MediaFormat getMediaFormat() {
    String type = getMimeType();
    MediaFormat format = new MediaFormat();
    format.setString(MediaFormat.KEY_MIME, type);
    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxsize);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    // Duration is in microseconds, so 2.5 s becomes 2500000.
    format.setLong(MediaFormat.KEY_DURATION, (long) (duration * 1e6));

    if (csd0 != null) {
      format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
    }

    if (csd1 != null) {
      format.setByteBuffer("csd-1", ByteBuffer.wrap(csd1));
    }

    if (type != null && type.startsWith("video/")) {
      format.setInteger(MediaFormat.KEY_WIDTH, width);
      format.setInteger(MediaFormat.KEY_HEIGHT, height);
      // The frame rate is rounded to the nearest integer, so 29.97 becomes 30.
      format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (fps + 0.5));
      format.setInteger("isDMCMMExtractor", 1);
    } else if (type != null && type.startsWith("audio/")) {
      format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, nchannels);
      format.setInteger(MediaFormat.KEY_SAMPLE_RATE, samplerate);
    }
    return format;
  }

  @Override
  public final String toString() {
    return String.format("MediaTrack(index=%s, codec=%s, type=%s)",
        index, codec, getMimeType());
  }
}
