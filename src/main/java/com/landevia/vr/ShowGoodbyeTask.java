/*
 * Runnable wrapper that shows the given app's goodbye screen when run.
 */
package com.landevia.vr;

final class ShowGoodbyeTask implements Runnable {
  private LandeViaApp app;

  ShowGoodbyeTask(LandeViaApp app) {
    this.app = app;
  }

  @Override
  public final void run() {
    app.showGoodbye();
  }
}
