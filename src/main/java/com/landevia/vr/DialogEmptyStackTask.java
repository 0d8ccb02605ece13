/*
 * Calls showGoodbye on the dialog's app after dismissing the last screen left the stack empty.
 */
package com.landevia.vr;

final class DialogEmptyStackTask implements Runnable {
  private DialogScreen dialog;

  DialogEmptyStackTask(DialogScreen dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    dialog.app.showGoodbye();
  }
}
