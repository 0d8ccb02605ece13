package com.google.protobuf.nano;

/**
 * Holds a shared lock object.
 */
public final class LockHolder {

  /**
   * Single process-wide monitor, shared by every caller that synchronizes on it.
   */
  public static final Object LOCK = new Object();
  
}
