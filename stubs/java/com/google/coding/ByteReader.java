// Stand-in for the protobuf-nano input reader (com.google.coding): reads tags and skips fields of a
// protobuf-encoded byte array (varint tags; fields skipped by wire type).
package com.google.coding;

public final class ByteReader {
  private final byte[] buffer;
  private final int start;
  private final int limit;
  private int position;

  public ByteReader(byte[] buffer) {
    this(buffer, 0, buffer.length);
  }

  public ByteReader(byte[] buffer, int offset, int length) {
    this.buffer = buffer;
    this.start = offset;
    this.limit = offset + length;
    this.position = offset;
  }

  /** Reads the next tag, or returns 0 at the end of the input. */
  public int readTag() {
    if (position == limit) {
      return 0;
    }
    int tag = readRawVarint32();
    if (WireFormat.getTagFieldNumber(tag) == 0) {
      throw new IllegalStateException("Protocol message contained an invalid tag (zero).");
    }
    return tag;
  }

  /**
   * Skips the field whose tag was just read. Returns false for an end-group tag (nothing to skip),
   * true otherwise.
   */
  public boolean skipField(int tag) {
    switch (WireFormat.getTagWireType(tag)) {
      case 0:
        readRawVarint32();
        return true;
      case 1:
        skipRawBytes(8);
        return true;
      case 2:
        skipRawBytes(readRawVarint32());
        return true;
      case 3:
        // Skips the group's fields up to its matching end-group tag.
        int endTag = WireFormat.makeTag(WireFormat.getTagFieldNumber(tag), 4);
        while (true) {
          int inner = readTag();
          if (inner == endTag) {
            return true;
          }
          if (inner == 0 || !skipField(inner)) {
            throw new IllegalStateException("Protocol message end-group tag did not match expected tag.");
          }
        }
      case 4:
        return false;
      case 5:
        skipRawBytes(4);
        return true;
      default:
        throw new IllegalStateException("Protocol message tag had invalid wire type.");
    }
  }

  /** Position relative to the start of the input. */
  public int getPosition() {
    return position - start;
  }

  /** Moves back (or forth) to a position that getPosition returned. */
  public void rewindToPosition(int position) {
    if (position < 0 || start + position > limit) {
      throw new IllegalArgumentException("Position " + position + " is out of bounds.");
    }
    this.position = start + position;
  }

  private int readRawVarint32() {
    int result = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      if (position == limit) {
        throw new IllegalStateException("While parsing a protocol message, the input ended unexpectedly.");
      }
      byte b = buffer[position++];
      // Bits past 32 of a longer varint are dropped.
      if (shift < 32) {
        result |= (b & 0x7f) << shift;
      }
      if (b >= 0) {
        return result;
      }
    }
    throw new IllegalStateException("CodedInputStream encountered a malformed varint.");
  }

  private void skipRawBytes(int size) {
    if (size < 0 || size > limit - position) {
      throw new IllegalStateException("While parsing a protocol message, the input ended unexpectedly.");
    }
    position += size;
  }
}
