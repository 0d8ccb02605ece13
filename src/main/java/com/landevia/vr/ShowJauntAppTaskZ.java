package com.landevia.vr;

/**
 * Runnable that sends the given app to its goodbye screen.
 */
final class ShowJauntAppTaskZ implements Runnable {
  private LandeViaApp app;

  ShowJauntAppTaskZ(LandeViaApp app) {
    this.app = app;
  }

  @Override
  public final void run() {
    app.showGoodbye();
  }
}
