package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import com.landevia.app.Main;
import com.landevia.app.RemoteConfig;
import com.landevia.cardboard.JauntActivity;
import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.ShadowVR;

/** Drives the demo flow through the real JauntActivity, its DemoVRApp delegate and the screens. */
public abstract class DemoTest {
  JauntActivity activity;
  DemoVRApp app;

  private boolean upright;

  @Before
  public void resetRenderer() {
    ShadowVR.reset();
  }

  /** Leaves playback as the app does, so that a notifier posted late finds no player of its own. */
  @After
  public void stopPlayer() {
    // The app is null when launch never ran, and the player is null when nothing was played.
    if (app != null && app.videoPlayer.player != null) {
      app.videoPlayer.stop();
    }
  }

  /** The remote config as loaded for this model (statics outlive a test). */
  static void config(boolean compatible) {
    RemoteConfig.instance = new RemoteConfig();
    RemoteConfig.instance.compatible = compatible
        ? new ArrayList<>(Collections.singletonList(Build.MODEL)) : new ArrayList<>();
    RemoteConfig.instance.loadedAt = 1;
  }

  /** Starts the player activity and runs frames until the first one has started the delegate. */
  final void launch() throws Exception {
    activity = Robolectric.buildActivity(JauntActivity.class).setup().get();
    // The delegate is a private field of JauntActivity, so it is read by reflection.
    Field field = JauntActivity.class.getDeclaredField("appDelegate");
    field.setAccessible(true);
    app = (DemoVRApp) field.get(activity);
    idle(100);
  }

  /** Runs the main looper for ms of its clock; a finish's forced exit (2 s later) is dropped. */
  final void idle(long ms) {
    // The clock moves in slices of 50 ms so that a finish is seen before its forced exit runs 2 s
    // later. The last slice is the remainder: idle(120) runs 50, 50 and 20 ms.
    for (long t = 0; t < ms; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
      if (activity != null && activity.isFinishing()) {
        // This clears every pending message of the main handler, not only the exit.
        Main.mainHandler.removeCallbacksAndMessages(null);
      }
    }
  }

  /** Holds the head upright, then looks down: the delegate's gestures run on wall-clock time. */
  final void lookDown() throws InterruptedException {
    // A gesture counts only from an upright head that has been held for 2.2 s of wall clock. This
    // happens once per test object, which keeps the upright flag.
    if (!upright) {
      activity.getCardboardView().setHeadPose(0, 0, 0);
      idle(20);
      Thread.sleep(2200);
      upright = true;
    }
    // The head is held at a pitch of -85 for 2.7 s of wall clock, then set upright again so the
    // next lookDown starts from upright. The first call takes about 5 s of sleep and later ones
    // about 2.75 s.
    activity.getCardboardView().setHeadPose(0, -85, 0);
    idle(20);
    Thread.sleep(2700);
    activity.getCardboardView().setHeadPose(0, 0, 0);
    idle(20);
    Thread.sleep(50);
  }

  /** Runs the looper (and wall-clock time, for the threads) until done holds or ms of it pass. */
  final void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    // On timeout this returns quietly with the condition still false, so the callers assert after
    // it.
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      idle(100);
      Thread.sleep(50);
    }
  }

  /** Goodbye: both groups faded to black, the toast, and the finish 2 s later. */
  final void assertGoodbye() {
    assertTrue(logged("main, toast Goodbye!"));
    // Channel 0 of the node's colour at zero means the group is faded to black.
    assertEquals(0, ShadowVR.node(app.backdropScene.handle).color[0], 0);
    assertEquals(0, ShadowVR.node(app.worldScene.handle).color[0], 0);
    // The finish must not come before the 2 s delay, and 2100 ms is just past it.
    assertFalse(activity.isFinishing());
    idle(2100);
    assertTrue(activity.isFinishing());
  }

  static boolean logged(String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }

  /** The names of the videos with the given tracked event, in order. */
  static List<String> events(String event) {
    List<String> names = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      // A matching line that has no name field is added whole, because replaceAll then changes
      // nothing.
      if (item.msg.startsWith("track {\"event\":\"" + event + "\"")) {
        names.add(item.msg.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"));
      }
    }
    return names;
  }

  final void tap() {
    activity.handleAction(4194304);
  }

  final void offline() {
    Context context = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    // The broadcast lets the receivers hear of the change, and the idle that follows delivers it.
    context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE")
        .putExtra("noConnectivity", true));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A video in the scanned folder on external storage: a local, downloaded entry. */
  final void localVideo(String name) throws Exception {
    File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    movies.mkdirs();
    // Without REPLACE_EXISTING, the copy throws if a file of that name is already in the folder.
    Files.copy(Paths.get("src/main/res/raw/intro.mp4"), new File(movies, name).toPath());
  }

  final String dialogText() {
    return ((TextView) ((DialogScreen) app.currentScreen).view.findViewById(R.id.text))
        .getText().toString();
  }

  /** Times the splash's subtitle panel (the hints' text) was drawn. */
  final int hintsShown(SplashScene splash) {
    // This counts the updates of the first texture on the subtitle panel.
    return ShadowVR.node(ShadowVR.node(splash.subtitlePanel.handle).textures[0]).updates;
  }
}
