/*
 * Static helpers for an Android app. They read the CPU temperature from sysfs, copy or fully read
 * streams, and format durations, sizes and bitrates. Others resolve a Uri to a file path, compute
 * SHA-1 hex digests, join strings and rotate a quaternion about one axis. They share no state
 * apart from a constant table of hex digits.
 */
package com.landevia.json;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.landevia.app.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class Utils {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  /**
   * Returns 0.0 when the file is absent, or after logging any IOException.
   */
  public static float readCpuTemperature() {
    File file = new File("/sys/devices/virtual/thermal/thermal_zone0/temp");
    try {
      if (file.exists()) {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        float temperature;
        try {
          temperature = Float.valueOf(reader.readLine());
        } finally {
          reader.close();
        }
        // some kernels report millidegrees
        if (temperature > 1000.0f) {
          temperature /= 1000.0f;
        }
        return temperature;
      }
    } catch (IOException e) {
      AppInfo.logger.warnException(e);
    }
    return 0.0f;
  }

  public static long copy(InputStream is, OutputStream os) throws IOException {
    long total = 0;
    byte[] buffer = new byte[4096];
    while (true) {
      int bytesRead = is.read(buffer, 0, buffer.length);
      // Stops at the first read that returns zero or less and returns the number of bytes copied.
      // Each read takes at most 4096 bytes.
      if (bytesRead <= 0) {
        return total;
      }
      os.write(buffer, 0, bytesRead);
      total += bytesRead;
    }
  }

  public static String formatDuration(double duration) {
    // Fractions are truncated, and hours appear only from one hour up; e.g. 3725.9 gives 1:02:05,
    // while 125 gives 02:05.
    int seconds = (int) duration;
    if (seconds >= 3600) {
      return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
          seconds % 60);
    }
    return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
  }

  public static String formatSize(long size) {
    // Thresholds are powers of 1024, and under 1 MiB the result is in KB, so 500 bytes gives 0KB.
    // From 1024 GB up to exactly 100 TB the result is in TB, and above that it is inf.
    if (size < 0) {
      return String.format("neg");
    } else if (size < 1048576) {
      return String.format("%dKB", size / 1024);
    } else if (size < 1073741824) {
      return String.format("%dMB", size / (1024 * 1024));
    } else if (size < 1099511627776L) {
      return String.format("%dGB", size / (1024 * 1024 * 1024));
    } else if (size > 109951162777600L) {
      return String.format("inf");
    }
    return String.format("%dTB", size / 1099511627776L);
  }

  public static String getFilePath(Context context, Uri uri) {
    String path = null;
    String scheme = uri.getScheme();
    // Only the file and content schemes yield a path, and others return null. A Uri with no scheme
    // throws NullPointerException here.
    if (scheme.equals("file")) {
      path = uri.getPath();
    } else if (scheme.equals("content")) {
      // cursor is null if the provider cannot answer; then, as with no row, the path is null.
      Cursor cursor = context.getContentResolver().query(uri,
          new String[] {"_data"}, null, null, null);
      if (cursor != null) try {
        if (cursor.moveToFirst())
          path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
      } finally {
        cursor.close();
      }
    }
    return path;
  }

  public static String sha1(String text) {
    // getBytes uses the platform default charset, so the digest of non-ASCII text depends on it.
    return sha1Hex(text.getBytes());
  }

  public static String join(String separator, String[] array) {
    StringBuilder sb = new StringBuilder();
    // sep is empty for the first element only; e.g. [a, b, c] with "," gives a,b,c. An empty array
    // gives an empty string.
    String sep = "";
    for (String s : array) {
      sb.append(sep).append(s);
      sep = separator;
    }
    return sb.toString();
  }

  private static String sha1Hex(byte[] data) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA1").digest(data);
      char[] hex = new char[digest.length * 2];
      for (int i = 0; i < digest.length; i++) {
        // Each byte becomes two lowercase hex digits, high nibble first. The mask stops sign
        // extension, so byte -91 (0xA5) gives 'a' then '5'.
        hex[i * 2] = HEX_DIGITS[(digest[i] & 240) >>> 4];
        hex[(i * 2) + 1] = HEX_DIGITS[digest[i] & 15];
      }
      return new String(hex);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("SHA1 not found: " + e);
    }
  }

  public static byte[] readFully(InputStream is, int n) throws IOException {
    // A negative n means read to end of stream, doubling the buffer whenever it fills; e.g. 5000
    // bytes grow it from 4096 to 8192, and a 5000-byte copy is returned. Otherwise exactly n bytes
    // are read, and a stream that ends early throws.
    if (n < 0) {
      byte[] buffer = new byte[4096];
      int totalRead = 0;
      while (true) {
        int len = is.read(buffer, totalRead, buffer.length - totalRead);
        if (len <= 0) {
          return Arrays.copyOf(buffer, totalRead);
        }
        totalRead += len;
        if (totalRead == buffer.length) {
          buffer = Arrays.copyOf(buffer, buffer.length << 1);
        }
      }
    }
    byte[] buffer = new byte[n];
    int totalRead = 0;
    while (totalRead < buffer.length) {
      int len = is.read(buffer, totalRead, buffer.length - totalRead);
      if (len <= 0) {
        throw new IOException("read error");
      }
      totalRead += len;
    }
    return buffer;
  }

  public static float[] rotateQuaternion(float[] input, float theta) {
    // The rotation is theta radians about the y axis, stored as (x, y, z, w) and multiplied on the
    // left of input. Theta 0 gives (0, 0, 0, 1), which returns the input unchanged.
    float[] rotation = new float[] {0.0f, (float) Math.sin(theta / 2),
        0.0f, (float) Math.cos(theta / 2)};
    return new float[] {
        rotation[3] * input[0] + rotation[0] * input[3] + rotation[1] * input[2]
            - rotation[2] * input[1],
        rotation[3] * input[1] + rotation[1] * input[3] + rotation[2] * input[0]
            - rotation[0] * input[2],
        rotation[3] * input[2] + rotation[2] * input[3] + rotation[0] * input[1]
            - rotation[1] * input[0],
        rotation[3] * input[3] - rotation[0] * input[0] - rotation[1] * input[1]
            - rotation[2] * input[2]};
  }

  public static String formatBitrate(long bitsPerSecond) {
    // The divisors are 1024 and 1048576, so the units are binary multiples; e.g. 1536 gives
    // 1.50kbps.
    if (bitsPerSecond < 1048576) {
      return String.format("%.2fkbps", bitsPerSecond / 1024.0);
    }
    return String.format("%.2fMbps", bitsPerSecond / 1048576.0);
  }
}
