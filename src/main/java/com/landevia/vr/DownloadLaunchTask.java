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
    task.view.owner.playWithIntro(task.view.dialog, task.view.dialog.getTitle(), true, false);
  }
}
