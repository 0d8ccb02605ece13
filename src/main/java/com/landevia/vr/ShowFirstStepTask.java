/*
 * Delayed follow-up posted by TriggerDone that shows step 0 of the splash scene.
 */
package com.landevia.vr;

final class ShowFirstStepTask implements Runnable {
  private TriggerDone owner;

  ShowFirstStepTask(TriggerDone owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.owner.showStep(0);
  }
}
