/*
 * Second half of crossFade, run once the outgoing screen has faded. It pauses that screen, resumes
 * the incoming one and fades it in over 500 ms from the precomputed start, then runs the caller's
 * completion action at once. Either screen may be null; popping the last screen leaves only the
 * pause.
 */
package com.landevia.vr;

final class TransitionTask implements Runnable {
  private Scene fromScreen;
  private Scene toScreen;
  private long startTime;
  private Runnable onDone;

  TransitionTask(AppDelegate app, Scene from, Scene to, long start, Runnable done) {
    fromScreen = from;
    toScreen = to;
    startTime = start;
    onDone = done;
  }

  @Override
  public final void run() {
    if (fromScreen != null) {
      fromScreen.onPause();
    }
    if (toScreen != null) {
      toScreen.onResume();
      toScreen.fade(1.0F, startTime, 500L);
    }
    if (onDone != null) {
      onDone.run();
    }
  }
}
