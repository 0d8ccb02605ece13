/*
 * Starts a trial: logs a "starttrial" event with the device model, turns trial mode on in remote
 * config, then restarts the app.
 */
package com.landevia.vr;

import android.os.Build;

import com.landevia.app.EventTracker;
import com.landevia.app.RemoteConfig;

final class IncompatibleNeutral implements Runnable {
  private SplashScene owner;

  IncompatibleNeutral(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    EventTracker.track("starttrial", "model", Build.MODEL);
    RemoteConfig.setTrial(true);
    ((DemoVRApp)owner.app).restartApp();
  }
}
