/*
 * Serves media bytes from a local content URI as a MediaSource, copying each read through a 64 KB
 * array into the caller's ByteBuffer. The position field counts bytes consumed from the stream,
 * and seek uses it to work out skip distances. Forward seeks skip on the open stream; backward
 * seeks reopen the stream through the resolver and then skip from zero.
 */
package com.landevia.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.landevia.app.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/** Media source backed by an InputStream for local content URI */
final class ContentMediaSource extends MediaSource {
  private long position;
  private long totalLength;
  private Context context;
  private Uri uri;
  private InputStream stream;
  private byte[] buffer;

  ContentMediaSource(Context context, Uri uri) throws IOException {
    this.context = context;
    this.uri = uri;
    this.stream = context.getContentResolver().openInputStream(uri);
    // The length is the content's own; available() is only what the stream can return without
    // blocking, so it is used only when the length is unknown.
    AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
    this.totalLength = fd.getLength() >= 0 ? fd.getLength() : stream.available();
    fd.close();
    this.buffer = new byte[65536];
  }

  @Override
  public final double getRate(boolean seeking, int bitrate) {
    // A fixed 100 means MediaPlayer.setPlaying's rate check of at least 1.0 always passes for this
    // source.
    return 100.0;
  }

  @Override
  public final long getPosition() {
    // Returns the full length rather than the read position, so getProgressPercent gives 100
    // whenever the length is positive.
    return totalLength;
  }

  @Override
  public final boolean isComplete() {
    return true;
  }

  @Override
  public final int getReadLimit() {
    return -1;
  }

  @Override
  public final void close() {
    try {
      stream.close();
    } catch (IOException e) {
      AppInfo.logger.error(e);
    }
  }

  @Override
  public final long length() {
    return totalLength;
  }

  @Override
  public final int read(ByteBuffer output, int offset, int length, boolean keepAlive) {
    if (stream == null) {
      // -3 marks a missing stream, distinct from -2 for I/O or range errors.
      return -3;
    }
    // Caps each read at the 65536-byte array; a request for 100000 bytes reads at most 65536.
    if (length > buffer.length) {
      length = buffer.length;
    }

    int n;
    try {
      n = stream.read(buffer, 0, length);
    } catch (IOException e) {
      AppInfo.logger.error(e);
      return -2;
    }

    // End of stream (-1) or zero bytes passes through without touching output or position.
    if (n > 0) {
      ((Buffer) output).position(offset);
      ((Buffer) output).limit(offset + n);
      output.put(buffer, 0, n);
      position += n;
    }
    return n;
  }

  @Override
  public final int seek(long position) {
    if (stream == null) {
      return -3;
    } else if (position < 0 || position > totalLength) {
      // A target equal to totalLength is accepted, so seeking to the end is allowed.
      return -2;
    }

    // skip() may move less than asked, so it is repeated; a skip that moves nothing fails the seek.
    if (position > this.position) {
      try {
        while (this.position < position) {
          long n = stream.skip(position - this.position);
          if (n <= 0) {
            return -2;
          }
          this.position += n;
        }
      } catch (IOException e) {
        AppInfo.logger.error(e);
        return -2;
      }
    } else if (position < this.position) {
      // Reopening alone reaches offset 0, so no skip is needed.
      if (position == 0) {
        try {
          stream.close();
          stream = context.getContentResolver().openInputStream(uri);
          this.position = 0;
        } catch (IOException e) {
          AppInfo.logger.error(e);
          return -2;
        }
      } else
        try {
          stream.close();
          stream = context.getContentResolver().openInputStream(uri);
          this.position = 0;
          // The reopened stream sits at 0, so the recursive call skips forward; from 5000, a seek
          // to 2000 reopens the stream and then skips 2000 bytes.
          return seek(position);
        } catch (IOException e) {
          AppInfo.logger.error(e);
          return -2;
        }
    }
    return 0;
  }

  @Override
  public final String toString() {
    return String.format("ResourceMediaSource(%s)", uri);
  }
}
