/*
 * Detaches a hidden toast's node from cameraScene; it is posted once the 500 ms slide-and-fade has
 * finished.
 */
package com.landevia.vr;

final class ToastRemoveTask implements Runnable {
  private AppDelegate owner;
  private Node toast;

  ToastRemoveTask(AppDelegate app, Node toast) {
    owner = app;
    this.toast = toast;
  }

  @Override
  public final void run() {
    owner.cameraScene.removeNode(toast);
  }
}
