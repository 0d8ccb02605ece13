/*
 * When run, moves the splash flow on to the compatibility check.
 */
package com.landevia.vr;

final class UsagePositive implements Runnable {
  private SplashScene owner;

  UsagePositive(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.checkCompatibility();
  }
}
