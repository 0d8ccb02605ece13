package com.google.protobuf.nano;

import java.io.IOException;

/** Methods to handle provided wire format definitions. */
public final class WireFormat {

  /** Empty float array */
  public static final float[] EMPTY_FLOATS = new float[0];
  
  /**
   * Given a tag value, determines the wire type (the lower 3 bits).
   */
  static int getTagWireType(int tag) {
    // The low 3 bits hold the wire type, so values are 0 to 7.
    return tag & 7;
  }
  
  /**
   * Makes a tag value given a field number and wire type.
   */
  static int makeTag(int fieldNumber, int wireType) {
    // Inverse of getTagFieldNumber and getTagWireType; e.g. field 2, type 5 gives 21.
    return (fieldNumber << 3) | wireType;
  }
  
  /**
   * Skips the field with the given tag in the input.
   * @return the input's result of skipping the field.
   */
  public static boolean consumeTag(CodedInputByteBufferNano input, int tag) throws IOException {
	  return input.skipField(tag);
  }

  /**
   * Returns the field number for the tag.
   */
  public static int getTagFieldNumber(int tag) {
    // Unsigned shift keeps the result non-negative even for tags with the top bit set.
    return tag >>> 3;
  }

  /**
   * Counts the consecutive fields with the given tag, starting at the current one,
   * and puts the read position back where it was.
   */
  public static final int countRepeatedFields(CodedInputByteBufferNano input, int tag) throws IOException {
    // Starts at 1 because the caller has already read the first tag.
    int count = 1;
    int startPos = input.getPosition();
    input.skipField(tag);
    while (input.readTag() == tag) {
      input.skipField(tag);
      count++;
    }
    // Restores the position to just after the first tag, so the caller can read the fields it
    // counted.
    input.rewindToPosition(startPos);
    return count;
  }
  
}
