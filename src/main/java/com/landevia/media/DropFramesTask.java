package com.landevia.media;

/**
 * Notifies the player's listener that frames are being dropped.
 */
final class DropFramesTask implements Runnable {
  private MediaPlayer player;

  DropFramesTask(MediaPlayer player) {
    this.player = player;
  }

  @Override
  public final void run() {
    // This runs on whatever thread Main.post uses to execute the task.
    player.listener.onFramesDropped(player);
  }
}
