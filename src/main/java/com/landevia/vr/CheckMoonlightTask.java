/*
 * Picks the splash step that follows the headphones step: step 0 when the SDK name equals
 * "moonlight", otherwise the goggles step.
 */
package com.landevia.vr;

import com.landevia.app.AppInfo;

final class CheckMoonlightTask implements Runnable {
  private HeadphonesDone owner;

  CheckMoonlightTask(HeadphonesDone owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    if (AppInfo.sdkName.equals("moonlight")) {
      owner.owner.showStep(0);
    } else {
      owner.owner.showGogglesStep();
    }
  }
}
