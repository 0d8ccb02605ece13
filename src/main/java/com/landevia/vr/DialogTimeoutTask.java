/*
 * Polls an open dialog every 500 ms by calling onPoll and reposting itself, and stops for good
 * once the dialog is dismissed.
 */
package com.landevia.vr;

import com.landevia.app.Main;

final class DialogTimeoutTask implements Runnable {
  private DialogScreen dialog;

  DialogTimeoutTask(DialogScreen dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    if (dialog.dismissed) {
      return;
    }
    dialog.onPoll();
    Main.postDelayed(this, 500L);
  }
}
