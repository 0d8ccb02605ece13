/*
 * Shows the goodbye screen through the splash scene's DemoVRApp, ending the splash flow.
 */
package com.landevia.vr;

final class UsageNegative implements Runnable {
  private SplashScene owner;

  UsageNegative(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    ((DemoVRApp)owner.app).showGoodbye();
  }
}
