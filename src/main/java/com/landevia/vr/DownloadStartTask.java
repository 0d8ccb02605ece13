/*
 * Pushes the intro screen's player with a DownloadLaunchTask, which plays the intro video.
 */
package com.landevia.vr;

final class DownloadStartTask implements Runnable {
  final IntroScreen intro;

  DownloadStartTask(IntroScreen intro) {
    this.intro = intro;
  }

  @Override
  public final void run() {
    intro.app.pushScreen(intro.player, new DownloadLaunchTask(this));
  }
}
