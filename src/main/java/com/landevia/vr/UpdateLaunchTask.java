/*
 * Starts the update intent stored by HockeyUpdateListener, then ends the process; it is the update
 * dialog's primary action.
 */
package com.landevia.vr;

final class UpdateLaunchTask implements Runnable {
  private BaseVRApp owner;

  UpdateLaunchTask(BaseVRApp app) {
    owner = app;
  }

  @Override
  public final void run() {
    AppDelegate.log.info("launch update activity");
    owner.activity.startActivity(owner.updateIntent);
    System.exit(0);
  }
}
