/*
 * When run, moves the splash flow on to the network usage check.
 */
package com.landevia.vr;

final class UpdateDeclineListener implements Runnable {
  private SplashScene owner;

  UpdateDeclineListener(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.checkNetworkUsage();
  }
}
