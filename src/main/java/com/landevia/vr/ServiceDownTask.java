/*
 * Starts a 500 ms fade of the splash logo and shows the goodbye screen at once, without waiting
 * for the fade.
 */
package com.landevia.vr;

final class ServiceDownTask implements Runnable {
  private SplashScene owner;

  ServiceDownTask(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.logoPanel.fadeAlpha(0.0F, System.currentTimeMillis(), 500L);
    ((DemoVRApp)owner.app).showGoodbye();
  }
}
