/*
 * Fades the splash scene's logo out over 500 ms and its subtitle over 250 ms, then shows the
 * trigger step via ShowTriggerStepTask.
 */
package com.landevia.vr;

import com.landevia.app.Main;

final class GogglesDone implements Runnable {
  final SplashScene owner;

  GogglesDone(SplashScene scene) {
    owner = scene;
  }

  @Override
  public final void run() {
    long now = System.currentTimeMillis();
    owner.logoPanel.fadeAlpha(0.0F, now, 500L);
    owner.subtitlePanel.fadeAlpha(0.0F, now, 250L);
    // The 500 ms delay matches the longer logo fade, so the next step appears once both panels
    // have faded.
    Main.postDelayed(new ShowTriggerStepTask(this), 500L);
  }
}
