/*
 * Tests the nano protobuf tag helpers on a hand-built buffer. A tag packs the field number above
 * three wire-type bits, and counting repeated fields must leave the read position where it was.
 */
package com.google.protobuf.nano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WireFormatTest {
  @Test
  public void tagHelpers() {
    int tag = WireFormat.makeTag(2, 5);
    // (2 << 3) | 5 = 21. For -1, dropping the three low bits leaves 29 one-bits, 0x1fffffff.
    assertEquals(21, tag);
    assertEquals(5, WireFormat.getTagWireType(tag));
    assertEquals(2, WireFormat.getTagFieldNumber(tag));
    assertEquals(0x1fffffff, WireFormat.getTagFieldNumber(-1));
  }

  @Test
  public void countsRepeatedFieldsAndRewinds() throws Exception {
    // field 1 varint x3 (150, 1, 2), field 2 bytes x2 ("x", ""), field 1 varint 5
    byte[] data = {0x08, (byte) 0x96, 0x01, 0x08, 0x01, 0x08, 0x02, 0x12, 0x01, 'x', 0x12, 0x00, 0x08, 0x05};
    CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(data);
    assertEquals(8, in.readTag());
    assertEquals(3, WireFormat.countRepeatedFields(in, 8));
    // The count includes the tag already read, and the position rewinds to 1, just after that tag.
    assertEquals(1, in.getPosition());
    for (int i = 0; i < 3; i++) {
      assertTrue(WireFormat.consumeTag(in, 8));
      in.readTag();
    }
    assertEquals(2, WireFormat.countRepeatedFields(in, 0x12));
    assertEquals(8, in.getPosition());
    WireFormat.consumeTag(in, 0x12);
    in.readTag();
    WireFormat.consumeTag(in, 0x12);
    assertEquals(8, in.readTag());
    assertEquals(1, WireFormat.countRepeatedFields(in, 8));
    // Wire type 4 ends a group, and consumeTag reports that as false.
    assertFalse(WireFormat.consumeTag(in, WireFormat.makeTag(1, 4)));
  }
}
