/*
 * Fades the splash logo out over 500 ms and the subtitle over 250 ms, then shows step 0 through
 * ShowFirstStepTask.
 */
package com.landevia.vr;

import com.landevia.app.Main;

final class TriggerDone implements Runnable {
  final SplashScene owner;

  TriggerDone(SplashScene scene) {
    owner = scene;
  }

  @Override
  public final void run() {
    long now = System.currentTimeMillis();
    owner.logoPanel.fadeAlpha(0.0F, now, 500L);
    owner.subtitlePanel.fadeAlpha(0.0F, now, 250L);
    // The delay equals the logo fade, so step 0 appears only after both panels are gone.
    Main.postDelayed(new ShowFirstStepTask(this), 500L);
  }
}
