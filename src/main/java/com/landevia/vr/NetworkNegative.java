/*
 * Ends the process with exit code 0; the splash scene passed in is not kept.
 */
package com.landevia.vr;

final class NetworkNegative implements Runnable {
  NetworkNegative(SplashScene owner) {
  }

  @Override
  public final void run() {
    System.exit(0);
  }
}
