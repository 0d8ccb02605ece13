package com.landevia.media;

import android.content.Context;
import android.net.Uri;

import com.landevia.app.AppInfo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

/** A seekable data source input stream wrapper for MP4/AAC. */
public abstract class MediaSource {

  /** Returns the available data rate relative to the specified bitrate. */
  public abstract double getRate(boolean seeking, int bitrate);

  /** Returns the read progress in bytes. */
  public abstract long getPosition();

  public abstract boolean isComplete();

  public abstract int getReadLimit();

  public abstract void close();

  /**
   * Constructs a local/remote content data source.
   * @param context The corresponding application context.
   * @param uri The URI of the source file or URL.
   * @return A content-based media data source.
   */
  public static MediaSource open(Context context, Uri uri) throws IOException {
    return new ContentMediaSource(context, uri);
  }

  /**
   * Constructs a new data source for the specified buffer file. If the file exists, returns the
   * local file source. Otherwise, constructs a remote URL source.
   * @param context The corresponding Android application context.
   * @param url The remote URL location.
   * @param name The buffer file name.
   * @return A new data source based on either the local or remote file, depending on availability.
   */
  public static MediaSource openWithFallback(final Context context, final URL url,
      final String name) throws IOException {
    File f = new File(name);

    // A local file with that name takes priority over the network.
    if (f.exists()) {
      return new FileMediaSource(name);
    } else {
      return new NetworkMediaSource(context, url, name);
    }
  }

  /**
   * Constructs a new local file data source from the specified path.
   * @param path The file path to open, for example {@code /sdcard/media/video.mp4}.
   */
  public static MediaSource openFile(String path) throws IOException {
    return new FileMediaSource(path);
  }

  /**
   * Loads the specified range requests file and returns how much data is available to be read.
   * @param filename The buffer file to check.
   * @return Percentage read progress.
   */
  public static float readRangeCoverage(String filename) {
    // The sidecar ".rng" file holds a long total, an int count, then count pairs of (start, end)
    // longs.
    File f = new File(filename + ".rng");

    if (f.exists()) {
      try {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

        try {
          long total = in.readLong();
          int n = in.readInt();
          long coverage = 0;

          while (n-- > 0) {
            long start = in.readLong();
            long end = in.readLong();
            // Ranges are summed as they are, so overlapping ranges count twice.
            coverage += end - start;
          }

          // For example, 250 covered bytes of 1000 total gives 25.0. A total of 0 gives NaN or
          // infinity.
          return 100 * (float) coverage / total;
        } finally {
          in.close();
        }
      } catch (IOException e) {
        AppInfo.logger.error(e);
      }
    }
    return 0;
  }

  /**
   * Returns the overall length in bytes of the current movie.
   * @return The movie length in bytes.
   */
  public abstract long length();

  /**
   * Returns this source's read progress as a percentage from 0 to 100.
   */
  public final float getProgressPercent() {
    long length = length();
    // A length of zero or less gives 0 rather than dividing by zero.
    return length <= 0 ? 0 : 100 * (float) getPosition() / length;
  }

  @Override
  public void finalize() {
    close();
  }

  /**
   * Reads the specified length or the remaining stream number of bytes into the buffer.
   * @param output The destination buffer.
   * @param offset The initial offset in the {@code buffer} to start writing.
   * @param length The intended read length limit.
   * @param keepAlive Whether to force keeping the stream open after read operation completion.
   * @return The actual size read, or a negative value if an I/O error occurs.
   */
  public abstract int read(ByteBuffer output, int offset, int length, boolean keepAlive);

  /**
   * Seeks to the offset specified in bytes from the beginning of the stream.
   * @param position The offset in bytes.
   * @return 0 on success, or a negative value on error.
   */
  public abstract int seek(long position);
}
