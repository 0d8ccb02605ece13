/*
 * Two seconds after onPause, marks the app as background and flushes uploads, unless a later pause
 * or resume has bumped sessionId, so a quick pause and resume does nothing here.
 */
package com.landevia.vr;

import com.landevia.app.Main;
import com.landevia.app.UploadManager;

final class SessionPauseTask implements Runnable {
  private int expectedSession;

  SessionPauseTask(AppDelegate app, int session) {
    expectedSession = session;
  }

  @Override
  public final void run() {
    if (expectedSession != AppDelegate.sessionId) {
      return;
    }
    Main.setForeground(false);
    UploadManager.flush();
  }
}
