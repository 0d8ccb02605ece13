package com.google.protobuf.nano;

import java.io.IOException;

/** Thrown when a flat byte array being used as a buffer fills up. */
public final class OutputOverflowException extends IOException {
  /**
   * Reports the write position and limit at which the flat array ran out.
   */
  OutputOverflowException(int position, int limit) {
    super("CodedOutputStream was writing to a flat byte array and ran out of space (pos " +
        position + " limit " + limit + ").");
  }
}
