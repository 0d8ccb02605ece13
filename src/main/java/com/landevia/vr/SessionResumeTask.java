/*
 * Two seconds after onResume, marks the app as foreground if no pause or resume has bumped
 * sessionId since.
 */
package com.landevia.vr;

import com.landevia.app.Main;

final class SessionResumeTask implements Runnable {
  private int expectedSession;

  SessionResumeTask(AppDelegate app, int session) {
    expectedSession = session;
  }

  @Override
  public final void run() {
    if (expectedSession != AppDelegate.sessionId) {
      return;
    }
    Main.setForeground(true);
  }
}
