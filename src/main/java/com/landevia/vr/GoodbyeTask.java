/*
 * Calls showGoodbye; it is the update dialog's timeout action, so letting the dialog time out
 * leads to the farewell.
 */
package com.landevia.vr;

final class GoodbyeTask implements Runnable {
  private BaseVRApp owner;

  GoodbyeTask(BaseVRApp app) {
    owner = app;
  }

  @Override
  public final void run() {
    owner.showGoodbye();
  }
}
