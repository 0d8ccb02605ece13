/*
 * Removes a dismissed dialog's panel from cameraScene; it is posted 600 ms after dismiss when
 * screens remain below.
 */
package com.landevia.vr;

final class DialogPopTask implements Runnable {
  private DialogScreen dialog;

  DialogPopTask(DialogScreen dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    dialog.app.cameraScene.removeNode(dialog.viewNode);
  }
}
