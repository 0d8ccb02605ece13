/*
 * Delayed follow-up posted by GogglesDone that shows the splash scene's trigger step.
 */
package com.landevia.vr;

final class ShowTriggerStepTask implements Runnable {
  private GogglesDone owner;

  ShowTriggerStepTask(GogglesDone owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.owner.showTriggerStep();
  }
}
