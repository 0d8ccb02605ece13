package com.landevia.vr;

/**
 * Plays the intro video, then the intro screen's entry, taking the title from the entry itself.
 */
final class DownloadLaunchTask implements Runnable {
  private DownloadStartTask task;

  DownloadLaunchTask(DownloadStartTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.intro.player.playWithIntro(task.intro.video, task.intro.video.getTitle(), true, false);
  }
}
