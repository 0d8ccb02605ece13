/*
 * Used on the splash screen: it starts the stored update intent from the DemoVRApp's activity,
 * then ends the process with System.exit(0).
 */
package com.landevia.vr;

final class UpdateAcceptListener implements Runnable {
  private SplashScene owner;

  UpdateAcceptListener(SplashScene owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.log.info("launch update activity");
    ((DemoVRApp)owner.app).activity.startActivity(((DemoVRApp)owner.app).updateIntent);
    System.exit(0);
  }
}
