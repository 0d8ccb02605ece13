/*
 * Asks the owner to hide a toast; hideToast ignores the request if another toast has replaced this
 * one.
 */
package com.landevia.vr;

final class ToastDismissTask implements Runnable {
  private AppDelegate owner;
  private Node toast;

  ToastDismissTask(AppDelegate app, Node toast) {
    owner = app;
    this.toast = toast;
  }

  @Override
  public final void run() {
    owner.hideToast(toast);
  }
}
