/*
 * Drives the player activity with simulated input and checks what it logs or changes. Taps,
 * trigger pulls and swipes should be logged as gestures, a drag should turn the view, and a pinch
 * should switch stereo. Head poses should make gestures only once the head is upright and held,
 * volume keys should step the volume, and a pause should send a delayed foreground notice. Each
 * test starts from a freshly set-up activity that has run 1500 ms with the log then cleared, so
 * every count starts at zero. The pose and key helpers advance time after each input so that timed
 * detection can act.
 */
package com.landevia.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import com.landevia.app.Main;
import com.landevia.start.Start;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import stubs.ShadowJauntActivity;
import stubs.ShadowVR;

@RunWith(RobolectricTestRunner.class)
public class ViewerInputTest {
  /**
   * The controller is kept so tests can pause and resume the same activity.
   */
  private ActivityController<JauntActivity> controller;
  private JauntActivity activity;

  @Before
  public void startViewer() {
    ShadowVR.reset();
    controller = Robolectric.buildActivity(JauntActivity.class).setup();
    activity = controller.get();
    // Running 1500 ms before clearing the log lets startup log lines come out first, so they are
    // not counted by a test.
    Start.runFor(1500);
    ShadowLog.clear();
  }

  /**
   * Matches the text anywhere in the message, so "gesture" also counts every specific gesture
   * line.
   */
  private static int logged(String text) {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.msg.contains(text)) count++;
    }
    return count;
  }

  /**
   * Sets the view's head pose and then holds it for ms, since the pose gestures tested here depend
   * on how long a pose is held.
   */
  private void pose(float yaw, float pitch, float roll, long ms) {
    activity.getCardboardView().setHeadPose(yaw, pitch, roll);
    Start.runFor(ms);
  }

  private void key(int code) {
    // Sends a full down and up pair, then runs 50 ms so that anything the key posted can run.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    Start.runFor(50);
  }

  @Test
  public void touchesAndTriggerReachTheScreenAsGestures() {
    Start.touch(activity.getCardboardView(), 0, 0, 50);
    assertEquals(1, logged("gesture touch"));
    activity.pullTrigger();
    Start.runFor(50);
    assertEquals(2, logged("gesture touch"));
    Start.touch(activity.getCardboardView(), 0, 0, 1200);
    assertEquals("a long press is no tap", 2, logged("gesture touch"));
    Start.touch(activity.getCardboardView(), 0, -activity.getCardboardView().getHeight(), 100);
    assertEquals(1, logged("gesture swipe up"));
    Start.touch(activity.getCardboardView(), 0, activity.getCardboardView().getHeight(), 100);
    assertEquals(1, logged("gesture swipe down"));
    Start.touch(activity.getCardboardView(), 60, 0, 100);
    assertEquals("a short sideways move is neither tap nor swipe", 2, logged("gesture touch"));
  }

  @Test
  public void dragTurnsTheViewAndPinchSwitchesStereo() {
    Start.touch(activity.getCardboardView(), 150, 0, 100);
    Start.runFor(100);
    // A 150 px sideways drag should leave yaw at about -10 degrees, within half a degree.
    assertEquals(-10f, activity.getHeadOrientation()[0], 0.5f);

    Start.pinch(activity.getCardboardView(), 0.5f);
    assertFalse(activity.isActive());
    int frames = ShadowJauntActivity.frames, eyes = ShadowJauntActivity.eyesDrawn;
    Start.runFor(100);
    // After a pinch to 0.5, each new frame is expected to draw one eye, so the new frames must
    // equal the new eye draws.
    assertEquals(ShadowJauntActivity.frames - frames, ShadowJauntActivity.eyesDrawn - eyes);
    Start.pinch(activity.getCardboardView(), 2f);
    assertTrue(activity.isActive());
  }

  @Test
  public void headPoseMakesGesturesOnlyAfterUprightAndWhenHeld() {
    // Looking down for 500 ms first shows that no gesture fires before the upright pose.
    pose(0, -85, 0, 500);
    assertEquals("no gesture before upright", 0, logged("gesture"));
    pose(0, 0, 0, 2300);
    assertEquals(1, logged("gesture upright"));
    pose(0, 0, -60, 1300);
    assertEquals(2, logged("gesture lean right"));
    Start.pinch(activity.getCardboardView(), 0.5f);
    pose(0, 0, 60, 1300);
    assertEquals("leans need stereo mode", 0, logged("gesture lean left"));
    // Down for 1500 ms, upright for 100 ms, then down for 1500 ms again: the upright break
    // restarts the hold, so no look down is logged yet.
    pose(0, -85, 0, 1500);
    pose(0, 0, 0, 100);
    pose(0, -85, 0, 1500);
    assertEquals("an interrupted look down does not count", 0, logged("gesture look down"));
    // Another 1300 ms down completes the hold.
    pose(0, -85, 0, 1300);
    assertEquals(2, logged("gesture look down"));
  }

  @Test
  public void volumeKeysStepOnceShowThePanelAndVibrateAtTheEnds() {
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Starting two below the maximum makes the first press a normal step and the second reach the
    // end.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 2, 0);
    key(KeyEvent.KEYCODE_VOLUME_UP);
    assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertTrue(ShadowVR.describe().toString().contains("alpha=1.00"));
    Vibrator vibrator = activity.getSystemService(Vibrator.class);
    // A step below the maximum does not vibrate; the press that reaches the maximum vibrates for
    // 50 ms.
    assertEquals(0, shadowOf(vibrator).getMilliseconds());
    key(KeyEvent.KEYCODE_VOLUME_UP);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals(50, shadowOf(vibrator).getMilliseconds());
  }

  /** Pausing finishes the activity, which ends the process 2 s later: the test keeps it alive. */
  private static void cancelForcedExit() {
    Looper background = Main.mainHandler.getLooper();
    // The looper is paused while its queue is walked, so no message runs or leaves the list during
    // the walk.
    shadowOf(background).pause();
    // Walks the queue's private linked list through its mMessages and next fields, removing the
    // callback of each posted ExitRunnable.
    for (Message m = ReflectionHelpers.getField(background.getQueue(), "mMessages"); m != null;
        m = ReflectionHelpers.getField(m, "next")) {
      if (m.getCallback() instanceof ExitRunnable) Main.mainHandler.removeCallbacks(m.getCallback());
    }
    shadowOf(background).unPause();
  }

  @Test
  public void pauseAndResumeTellTheForegroundAfterTwoSeconds() {
    List<Object> foreground = new CopyOnWriteArrayList<>();
    Start.runFor(600);
    Main.observers.addObserver(foreground::add);
    controller.pause();
    assertTrue(activity.isFinishing());
    cancelForcedExit();
    // At 1900 ms after the pause nothing has been sent; 200 ms more passes the two-second mark,
    // and false arrives.
    Start.runFor(1900);
    assertEquals(Arrays.asList(), foreground);
    Start.runFor(200);
    assertEquals(Arrays.asList(false), foreground);

    // Resume, pause and resume follow each other with no time in between; after 2100 ms only one
    // true is added.
    controller.resume();
    controller.pause();
    cancelForcedExit();
    controller.resume();
    Start.runFor(2100);
    assertEquals("only the latest session acts", Arrays.asList(false, true), foreground);
  }
}
