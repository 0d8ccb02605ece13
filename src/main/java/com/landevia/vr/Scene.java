/*
 * Base for screens that own two node groups, one under the app's backdrop scene and one under its
 * world scene. Both groups start hidden and are revealed or blacked out together by fade.
 * Subclasses override the empty event hooks, and onGesture maps gesture codes onto those hooks and
 * reports whether a code was handled.
 */
package com.landevia.vr;

import com.landevia.app.AppInfo;
import com.landevia.json.Logger;

public abstract class Scene {
  final AppDelegate app;
  final Logger log;
  final NodeGroup leftGroup;
  final NodeGroup rightGroup;

  Scene(AppDelegate app) {
    this.app = app;
    // The logger takes the simple class name, so com.landevia.vr.SplashScene gives SplashScene;
    // with no dot, lastIndexOf returns -1 and the whole name is kept.
    int lastDot = getClass().getName().lastIndexOf('.');
    log = AppInfo.getLogger(getClass().getName().substring(lastDot + 1));
    leftGroup = new NodeGroup();
    rightGroup = new NodeGroup();
    // Both groups start fully transparent and black, so nothing shows until fade raises them.
    app.backdropScene.addNode(leftGroup.setAlpha(0).setColor(0));
    app.worldScene.addNode(rightGroup.setAlpha(0).setColor(0));
  }

  final String getString(int resourceId) {
    return app.getString(resourceId);
  }

  /* Get the average brightness of the left and right eye groups */
  float getAverageColor() {
    return (leftGroup.getBrightness() + rightGroup.getBrightness()) / 2;
  }

  /** Fade the scene brightness over time, hiding it once faded to black */
  Scene fade(float value, long startMs, long durationMs) {
    // Fading toward any brightness above zero first makes partly transparent groups fully opaque,
    // otherwise the color fade would stay invisible.
    if ((leftGroup.getAlpha() + rightGroup.getAlpha()) / 2 < 1 && value > 0) {
      leftGroup.setAlpha(1);
      rightGroup.setAlpha(1);
    }
    leftGroup.fadeColor(value, startMs, durationMs);
    rightGroup.fadeColor(value, startMs, durationMs);
    if (value == 0) {
      // Alpha drops to 0 at once when the color fade ends, so fade(0, t, 500) hides the groups at
      // t + 500.
      leftGroup.fadeAlpha(0, startMs + durationMs, 0);
      rightGroup.fadeAlpha(0, startMs + durationMs, 0);
    }
    return this;
  }

  void onPause() { }
  void onResume() { }
  void onSwipeUp() { }
  void onLeanLeft() { }
  void onLeanRight() { }
  void onLookDown() { }
  void onOffset(float yaw, float pitch, float roll) { }
  void onTouch() { }

  /**
   * Returns true when a hook ran. Swipes forward and back reuse the lean handlers, and unknown
   * codes return false.
   */
  boolean onGesture(int gesture) {
    switch (gesture) {
      case 16:
        log.info("gesture lean left");
        onLeanLeft();
        return true;
      case 32:
        log.info("gesture lean right");
        onLeanRight();
        return true;
      case 128:
        log.info("gesture look down");
        onLookDown();
        return true;
      case 8388608:
        log.info("gesture swipe up");
        onSwipeUp();
        return true;
      case 16777216:
        if (!AppInfo.sdkName.equals("moonlight")) {
          log.info("gesture swipe down");
          onLookDown();
          return true;
        }
        /* Swipe down is not handled on moonlight */
        return false;
      case 33554432:
        log.info("gesture swipe forward");
        onLeanRight();
        return true;
      case 67108864:
        log.info("gesture swipe back");
        onLeanLeft();
        return true;
      case 4194304:
        log.info("gesture touch");
        onTouch();
        return true;
    }
    return false;
  }
}
