/*
 * Fades the splash logo out over 500 ms and the subtitle over 250 ms, then runs CheckMoonlightTask
 * to choose the next step.
 */
package com.landevia.vr;

import com.landevia.app.Main;

final class HeadphonesDone implements Runnable {
  final SplashScene owner;

  HeadphonesDone(SplashScene scene) {
    owner = scene;
  }

  @Override
  public final void run() {
    long now = System.currentTimeMillis();
    owner.logoPanel.fadeAlpha(0.0F, now, 500L);
    owner.subtitlePanel.fadeAlpha(0.0F, now, 250L);
    // Waits the full logo fade time before switching steps.
    Main.postDelayed(new CheckMoonlightTask(this), 500L);
  }
}
