/*
 * Asks the provider to finish; showGoodbye posts it two seconds after the farewell.
 */
package com.landevia.vr;

final class FinishTask implements Runnable {
  private BaseVRApp owner;

  FinishTask(BaseVRApp app) {
    owner = app;
  }

  @Override
  public final void run() {
    owner.provider.finish();
  }
}
