package com.landevia.vr;

/**
 * After the intro screen pops, pushes its player and queues intro playback.
 */
final class DownloadStartTask implements Runnable {
  final IntroScreen view;

  DownloadStartTask(IntroScreen view) {
    this.view = view;
  }

  @Override
  public final void run() {
    view.app.pushScreen(view.owner, new DownloadLaunchTask(this));
  }
}
