/*
 * Moves the splash to the step after the one it was created with, by calling showStep(index + 1).
 */
package com.landevia.vr;

final class RetryCheck implements Runnable {
  private SplashScene owner;
  private int index;

  RetryCheck(SplashScene owner, int index) {
    this.owner = owner;
    this.index = index;
  }

  @Override
  public final void run() {
    owner.showStep(this.index + 1);
  }
}
