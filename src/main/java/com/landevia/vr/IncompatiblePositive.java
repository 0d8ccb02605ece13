/*
 * Moves the splash flow forward by showing the splash scene's welcome step.
 */
package com.landevia.vr;

final class IncompatiblePositive implements Runnable {
  private SplashScene owner;

  IncompatiblePositive(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.showWelcome();
  }
}
