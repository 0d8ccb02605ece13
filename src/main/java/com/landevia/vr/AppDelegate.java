/*
 * Runs the VR app's screens, toasts, volume overlay and head gestures, and passes head pose, yaw
 * and active-state calls through to a VRProvider. Screens sit on screenStack, and currentScreen is
 * the one that gets input. Push, pop and dialog calls change both, and crossFade with
 * TransitionTask sets the order of fade-out, pause, resume and fade-in. handleOrientation turns
 * orientation samples into timed gesture codes for the current screen. onButtonEvent turns key
 * events into screen callbacks or volume steps. onCreate must run first, because it builds the
 * three node groups, the audio manager and the volume panel that later calls use.
 */
package com.landevia.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.SeekBar;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.app.Preferences;
import com.landevia.json.Logger;
import com.landevia.preview.jackwhite.R;

import java.util.Stack;

import net.hockeyapp.android.b_2;

public class AppDelegate implements VRProvider {
  public static final Logger log = AppInfo.getLogger("main");
  @SuppressWarnings("WeakerAccess")
  final Activity activity;
  /**
   * Source of head pose and active state; the VRProvider methods here forward to it, and
   * FinishTask calls finish on it.
   */
  final VRProvider provider;
  /**
   * Raw stack of Scene objects whose top is normally currentScreen; dialogs are pushed too, so
   * dismissing one can restore the screen below.
   */
  final Stack screenStack;
  /**
   * The three groups are created in onCreate and their handles given to the native side; toasts
   * and the volume panel are added to cameraScene.
   */
  NodeGroup backdropScene;
  NodeGroup worldScene;
  NodeGroup cameraScene;
  Scene currentScreen;
  /**
   * Raised by HockeyUpdateListener together with updateIntent; showGoodbye clears it and offers
   * the update before saying goodbye.
   */
  boolean updateAvailable;
  Intent updateIntent;
  private String hockeyAppId;
  /**
   * Only the toast held here can be hidden, so a dismiss task for a toast that was already
   * replaced finds a mismatch and does nothing.
   */
  private Node currentToast;
  private Vibrator vibrator;
  private AudioManager audioManager;
  private PanelNode volumeNode;
  private View volumeView;
  private SeekBar volumeBar;
  /**
   * Gesture timers: 0 means not timing, a positive value is when the pose began, and -1 means the
   * gesture fired and stays blocked until the pose is left and the timer reset to 0.
   */
  private long uprightSince;
  private long lookUpSince;
  private long lookDownSince;
  private long putDownSince;
  private long leanLeftSince;
  private long leanRightSince;
  /**
   * Until the upright gesture has fired once, handleOrientation detects no other gesture.
   */
  private boolean uprightDone;

  public AppDelegate(Activity activity, VRProvider provider) {
    this.activity = activity;
    this.provider = provider;
    screenStack = new Stack();
    VR.setContext(activity);
  }

  void showGoodbye() {
    // overridden in subclasses
  }
  
  /**
   * Fades fromScreen out over 500 ms and starts the incoming half 600 ms later, leaving a 100 ms
   * gap; with no fromScreen the task is posted with no delay. transitionInStart uses the same
   * offset, so the new screen's fade starts when the task runs.
   */
  private void crossFade(final Scene fromScreen, final Scene toScreen, final Runnable onDone) {
    long startTime = System.currentTimeMillis();
    long transitionInTime = 0L;
    if (fromScreen != null) {
      fromScreen.fade(0.0F, startTime, 500L);
      transitionInTime = 600L;
    }
    final long transitionInStart = System.currentTimeMillis() + transitionInTime;
    Main.postDelayed(new TransitionTask(this, fromScreen, toScreen, transitionInStart, onDone), transitionInTime);
  }

  public static void logNfcIntent(Intent intent) {
    if (intent != null && "android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
      AppDelegate.log.debug("nfc %s", intent.getData());
    }
  }

  /**
   * Steps the music stream one notch, then shows the level as a percentage on the volume panel.
   */
  private void adjustVolume(int direction) {
    log.info("volume adjust %s", direction);

    try {
      audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
      int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

      // Integer percent of the maximum, e.g. level 7 of 15 gives 700 / 15 = 46.
      streamVolume = (streamVolume * 100) / maxStreamVolume;
      log.info("volume show %d", streamVolume);
      if (volumeNode != null) {
        long now = System.currentTimeMillis();
        volumeBar.setProgress(streamVolume);
        volumeNode.setView(volumeView);
        // The panel appears at full alpha, holds for 1 s, then fades out over the next second.
        volumeNode.setAlpha(1.0F).fadeAlpha(0.0F, now + 1000L, 1000L);
      }
      // A reading of 0 or 100 vibrates, so each further press at a limit vibrates again.
      if ((streamVolume == 0) || (streamVolume == 100)) {
        vibrate();
      }
    } catch (SecurityException se) {
      log.warnException(se);
    }
  }

  @Override
  public final void setYawOffset(float yawOffsetDelta) {
    provider.setYawOffset(yawOffsetDelta);
  }

  /**
   * Feeds the pose to the current screen, then runs the gesture timers; each gesture fires once
   * after its pose is held long enough.
   */
  public final void handleOrientation(float yaw, float pitch, float roll) {
    if (currentScreen != null) {
      currentScreen.onOffset(yaw, pitch, roll);
    }
    long now = System.currentTimeMillis();
    // Leaving a pose zeroes its timer, which also re-arms a gesture that had fired (-1).
    if (pitch < 75.0F) {
      lookUpSince = 0L;
    }
    if (pitch > -70.0F) {
      lookDownSince = 0L;
      putDownSince = 0L;
    }
    if ((pitch <= -80.0F) || (pitch > 80.0F)) {
      leanLeftSince = 0L;
      leanRightSince = 0L;
    }
    if (roll > -45.0F) {
      leanLeftSince = 0L;
    }
    if (roll < 45.0F) {
      leanRightSince = 0L;
    }
    // First phase: pitch and roll both within 10 of level for over 2 s fires the upright gesture
    // once and unlocks the others.
    if (!uprightDone) {
      if ((Math.abs(pitch) < 10.0F) && (Math.abs(roll) < 10.0F)) {
        if (uprightSince == 0L) {
          uprightSince = now;
        } else if ((uprightSince > 0L) && (now - uprightSince > 2000L)) {
          log.info("gesture upright");
          dispatchAction(512);
          uprightSince = -1L;
          uprightDone = true;
        }
      } else {
        uprightSince = 0L;
      }
    } else if (pitch < -70.0F) {
      if (lookDownSince == 0L) {
        lookDownSince = now;
        putDownSince = now;
      } else if ((lookDownSince > 0L) && (now - lookDownSince > 2500L)) {
        log.info("gesture look down");
        dispatchAction(128);
        lookDownSince = -1L;
      } else if ((putDownSince > 0L) && (now - putDownSince > 20000L)) {
        log.info("gesture put down");
        dispatchAction(256);
        putDownSince = -1L;
      }
    }
    else if (pitch > 75.0F) {
      // Look-up needs pitch above 75 held for over 0.8 s.
      if (lookUpSince == 0L) {
        lookUpSince = now;
      } else if ((lookUpSince > 0L) && (now - lookUpSince > 800L)) {
        log.info("gesture look up");
        dispatchAction(64);
        lookUpSince = -1L;
      }
    } else {
      // Leans are timed only while the provider is active and pitch is between -70 and 75, and
      // each needs roll beyond 45 for over 0.8 s.
      if ((roll < -45.0F) && (isActive())) {
        if (leanLeftSince == 0L) {
          leanLeftSince = now;
        } else if ((leanLeftSince > 0L) && (now - leanLeftSince > 800L)) {
          log.info("gesture lean left");
          dispatchAction(16);
          leanLeftSince = -1L;
        }
      }
      if ((roll > 45.0F) && (isActive())) {
        if (leanRightSince == 0L) {
          leanRightSince = now;
        } else if ((leanRightSince > 0L) && (now - leanRightSince > 800L)) {
          log.info("gesture lean right");
          dispatchAction(32);
          leanRightSince = -1L;
        }
      }
    }
  }

  /**
   * Builds the scene graph and volume overlay, and registers the crash and update hooks when an id
   * is configured; every screen, toast and volume call relies on fields set here.
   */
  public void onCreate(Intent intent) {
    log.info("onCreate: %s", intent);
    logNfcIntent(intent);

    String id = activity.getString(R.string.hockeyapp_id);
    // An empty id or the literal "none" turns off every library registration below.
    if ((id != null) && (id.length() != 0) && (!id.equals("none"))) {
      this.hockeyAppId = id;
    } else {
      this.hockeyAppId = null;
    }

    this.backdropScene = new NodeGroup();
    VR.nativeSetBackdrop(this.backdropScene.handle);
    this.worldScene = new NodeGroup();
    VR.nativeSetWorld(this.worldScene.handle);
    this.cameraScene = new NodeGroup();
    VR.nativeSetCamera(this.cameraScene.handle);

    this.audioManager = ((AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE));
    this.volumeNode = new PanelNode();
    // Starts invisible, slightly below centre and 2.8 units ahead; adjustVolume shows it only
    // briefly.
    this.volumeNode.setAlpha(0.0F).scaleBy(0.7F).translateYZ(0.0F, -0.28F, -2.8F);
    this.cameraScene.addNode(this.volumeNode);

    LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.volumeView = inflater.inflate(R.layout.volume, null);
    // measure(0, 0) passes UNSPECIFIED specs so the detached view takes its own size, and laying
    // it out at that size gives it bounds before setView uses it.
    this.volumeView.measure(0, 0);
    this.volumeView.layout(0, 0, this.volumeView.getMeasuredWidth(), this.volumeView.getMeasuredHeight());
    this.volumeBar = ((SeekBar)this.volumeView.findViewById(R.id.volume));
    log.info("DIMENSIONS %dx%d", this.volumeView.getMeasuredWidth(), this.volumeView.getMeasuredHeight());
    if (this.hockeyAppId == null) {
      log.warn("release build without hockeyapp id");
    }
    if (this.hockeyAppId != null) {
      // Update checks also need this string to be exactly "true" and unknown sources enabled;
      // crash reporting below needs only the id.
      String updates = getString(R.string.hockeyapp_updates);
      if ("true".equals(updates)) {
        if (Preferences.isUnknownSourcesEnabled()) {
          log.info("register hockeyapp updates, %s, %s", this.hockeyAppId, AppInfo.versionCode);
          net.hockeyapp.android.C.a(this.activity, this.hockeyAppId, new HockeyUpdateListener(this));
        } else {
          log.warn("can not register hockeyapp updates, unknown source is not enabled");
        }
      }
      log.info("register hockeyapp crashes, %s, %s", this.hockeyAppId, AppInfo.versionCode);
      b_2.a(this.activity, this.hockeyAppId, new HockeyCrashListener(this));
    }
  }

  /**
   * Clearing currentToast first makes a second call for the same toast return early. The toast
   * slides down and away while fading over 500 ms, and is then removed from cameraScene.
   */
  final void hideToast(Node toast) {
    if ((toast == null) || (currentToast != toast)) {
      return;
    }
    currentToast = null;
    long now = System.currentTimeMillis();
    toast.translateTo(0.0F, -0.3F, -10.0F, now, 500L).fadeAlpha(0.0F, now, 500L);
    Main.postDelayed(new ToastRemoveTask(this, toast), 500L);
  }

  /**
   * crossFade is called before currentScreen changes so that it gets the outgoing screen; the
   * stack switches at once while the visuals lag up to 600 ms.
   */
  final void pushScreen(Scene nextScreen, Runnable onDone) {
    crossFade(currentScreen, nextScreen, onDone);
    screenStack.push(nextScreen);
    currentScreen = nextScreen;
  }

  /**
   * Unlike pushScreen, the screen below only dims to 0.3 and pauses, staying visible behind the
   * dialog, and the dialog fades in at once with no 600 ms delay.
   */
  final void showDialogScreen(DialogScreen screen) {
    long now = System.currentTimeMillis();

    if (currentScreen != null) {
      currentScreen.fade(0.3F, now, 500L);
      currentScreen.onPause();
    }
    currentScreen = screen;
    currentScreen.onResume();
    currentScreen.fade(1.0F, now, 500L);
    screenStack.push(currentScreen);
  }

  /**
   * Drops the top entry and makes the new top current; popping the last screen leaves
   * currentScreen null and only fades the old one out, and an empty stack is tolerated.
   */
  final void popScreen(final Runnable onDone) {
    if (!screenStack.empty()) {
      screenStack.pop();
    }
    Scene nextScreen = null;
    if (!screenStack.empty()) {
      nextScreen = (Scene)screenStack.peek();
    }
    crossFade(currentScreen, nextScreen, onDone);
    currentScreen = nextScreen;
  }

  public final void showToast(String text) {
    showTimedToast(text, 4.0F);
  }

  /**
   * The duration sets scale and distance: 4 s gives scale 1 at z -4, 2 s gives scale 0.5 at z -2.
   * If inflating yields null, nothing changes, including the current toast.
   */
  final void showTimedToast(String text, float numSeconds) {
    log.info("toast %s", text);
    Node toast = new PanelNode().inflateText(text, R.layout.toast);
    if (toast != null) {
      hideToast(currentToast);
      long now = System.currentTimeMillis();
      toast.setAlpha(0.0F).scaleBy(numSeconds / 4.0F).translateYZ(0.0F, 0.0F, -numSeconds).fadeAlpha(1.0F, now, 250L);
      cameraScene.addNode(toast);
      currentToast = toast;

      Main.postDelayed(new ToastDismissTask(this, toast), 1000L);
    }
  }

  final void showDialog(String text, int layout, Runnable primary, Runnable timeout) {
    showDialogWithActions(text, layout, primary, timeout, null);
  }

  final void showDialogWithActions(String text, int layout, Runnable primary, Runnable timeout, Runnable back) {
    showDialogScreen(new DialogScreen(this, text, layout, primary, timeout, back));
  }

  final void showSimpleDialog(String text, Runnable primary) {
    showDialogWithActions(text, R.layout.dialog, primary, null,  null);
  }

  /**
   * Returns the screen's own result, or false when there is no screen, so callers can tell whether
   * the gesture was used.
   */
  public final boolean dispatchAction(int action) {
    Scene screen = currentScreen;
    if ((screen != null)) {
      return screen.onGesture(action);
    }
    return false;
  }

  /**
   * Returns true when the event was used. Back acts only when handled is false; the other keys act
   * only when it is true and the screen's getAverageColor is at least 1. Example: volume up with
   * handled true and no current screen adjusts the volume and returns true.
   */
  public final boolean onButtonEvent(int keyCode, boolean handled) {
    boolean result = true;
    // On "moonlight" back is ignored when only one screen is stacked.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentScreen != null) && ((screenStack.size() > 1) || (!AppInfo.sdkName.equals("moonlight")))) {
      if (!handled) {
        currentScreen.onLookDown();
      }
    } else if (!handled) {
      // Key-up: the other keys already acted on key-down.
      result = false;
    } else if ((currentScreen != null) && (currentScreen.getAverageColor() < 1.0F)) {
      log.info("ignoring buttonEvent, fade=%f", currentScreen.getAverageColor());
      result = false;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      adjustVolume(AudioManager.ADJUST_RAISE);
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      adjustVolume(AudioManager.ADJUST_LOWER);
    } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
      if (currentScreen != null) {
        currentScreen.onTouch();
      }
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      if (currentScreen != null) {
        currentScreen.onLeanRight();
      }
    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
      if (currentScreen != null) {
        currentScreen.onLeanLeft();
      }
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public final float[] getHeadOrientation() {
    return this.provider.getHeadOrientation();
  }

  final String getString(int id) {
    return this.activity.getString(id);
  }

  @Override
  public final float[] getEyeOrientation() {
    return this.provider.getEyeOrientation();
  }

  @Override
  public final boolean isActive() {
    return this.provider.isActive();
  }

  public final void onResume() {
    log.info("onResume");

    Scene screen = currentScreen;
    if (screen != null) {
      screen.onResume();
    }
    CookieSyncManager.getInstance().startSync();
    // Example: a pause takes sessionId from 3 to 4 and a resume within 2 s takes it to 5, so the
    // pause task (expecting 4) skips and only the resume task acts.
    int session = ++sessionId;
    Main.postOnMainDelayed(new SessionResumeTask(this, session), 2000L);
  }

  public final void onPause() {
    log.info("onPause");
    CookieSyncManager.getInstance().stopSync();
    Scene screen = currentScreen;
    if (screen != null) {
      screen.onPause();
    }
    int session = ++sessionId;
    Main.postOnMainDelayed(new SessionPauseTask(this, session), 2000L);
  }

  /**
   * Empties the whole stack, detaching each screen's groups from its app's backdrop and world
   * scenes.
   */
  public final void onDestroy() {
    log.info("onDestroy");
    while (!screenStack.empty()) {
      Scene screen = (Scene)screenStack.pop();
      screen.app.backdropScene.removeNode(screen.leftGroup);
      screen.app.worldScene.removeNode(screen.rightGroup);
    }
    currentScreen = null;
  }

  @Override
  public void finish() {
    log.info("finish");
  }

  public final void hideCurrentToast() {
    hideToast(currentToast);
  }

  /**
   * Fetches the vibrator on first use and pulses for 50 ms; any failure is logged and swallowed,
   * so a volume press never throws from here.
   */
  public final void vibrate() {
    try {
      if (vibrator == null) {
        vibrator = ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
      }
      if (vibrator != null) {
        vibrator.vibrate(50L);
      }
    } catch (Throwable e) {
      log.warnException(e);
    }
  }

  // bumped on every resume and pause; delayed session tasks only act if it is unchanged
  static int sessionId;
}
