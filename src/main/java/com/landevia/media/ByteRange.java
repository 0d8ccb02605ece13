package com.landevia.media;

/** A pair of starting and ending offsets of a byte range. */
final class ByteRange {
  ByteRange(long start, long end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Values are stored as given; nothing checks that start is not after end.
   */
  long start;
  long end;
}
