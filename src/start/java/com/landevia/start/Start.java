/*
 * Drives the app under Robolectric from a text script. main starts the stub AppServer, runs the
 * single test through JUnitCore and exits with 0 or 1. The test prepares the simulated phone,
 * launches the first activity, and then for each script line performs the step, follows any
 * activity the step started and prints ShadowVR.describe. The static controller holds the activity
 * in front, and launch and follow replace it. Time passes only in runFor, which advances the UI
 * looper and Main's background looper together, and each known step ends with it.
 */
package com.landevia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.landevia.app.Main;
import com.landevia.cardboard.JauntActivity;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import stubs.ShadowVR;

/**
 * Starts the app under Robolectric as a user would: the launcher activity (or the player with a
 * video URI), then a script of user input from a file or standard input, one step a line:
 * pose YAW PITCH ROLL (degrees), tap, longpress, swipe up|down, drag DX, pinch in|out, trigger,
 * key CODE, click close|background, pause, resume, wait MS. Prints the app's log and, after each
 * step, what the renderer shows. Run: mvn -q test-compile exec:exec [-Dscript=FILE] [-Dvideo=URI]
 * [-Dstorage=DIR] (DIR becomes the phone's external storage)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  private static ActivityController<? extends Activity> controller;

  public static void main(String[] args) {
    // The app's URL resources point at this port, so the server stays up for the whole run.
    stubs.AppServer server = stubs.AppServer.start(8642, new File("stubs/server/www"));
    boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
    server.stop();
    System.exit(ok ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // Sends android.util.Log output, and so everything AppLog writes, to standard output.
    ShadowLog.stream = System.out;
    // A fixed ANDROID_ID gives the simulated phone the same identity on every run.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "0123456789abcdef");
    File data = RuntimeEnvironment.getApplication().getDataDir();
    // Sizes are given in 4096-byte blocks, e.g. 8 GiB usable gives 2,097,152 blocks; the int casts
    // hold up to about 8 TiB.
    ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / 4096),
        (int) (data.getUsableSpace() / 4096), (int) (data.getUsableSpace() / 4096));
    AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC,
        audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    String storage = System.getProperty("storage", "");
    if (!storage.isEmpty()) ShadowEnvironment.setExternalStorageDirectory(
        Paths.get(storage).toAbsolutePath());
    String video = System.getProperty("video", "");
    if (video.isEmpty()) {
      // Without -Dvideo, the first activity of this package that answers MAIN with the LAUNCHER
      // category is started, as a home screen would do.
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
          .queryIntentActivities(main, 0).get(0);
      launch(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    } else {
      launch(new Intent(Intent.ACTION_VIEW, Uri.parse(video))
          .setClass(RuntimeEnvironment.getApplication(), JauntActivity.class));
    }
    String script = System.getProperty("script", "");
    BufferedReader in = new BufferedReader(script.isEmpty()
        ? new InputStreamReader(System.in) : new FileReader(script));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      step(line.split("\\s+"));
      // follow runs before the description, so the printed lines show any activity the step
      // opened.
      follow();
      for (String shown : ShadowVR.describe()) System.out.println("  " + shown);
    }
  }

  private void launch(Intent intent) throws ClassNotFoundException {
    // The class comes from the intent's component, so the intent must be explicit; asSubclass
    // rejects a class that is not an Activity.
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
        .asSubclass(Activity.class);
    // setup takes the activity through create, start and resume before the first step.
    controller = Robolectric.buildActivity(type, intent).setup();
    runFor(50);
  }

  /** Goes on to the activity that the current one started, as the system would. */
  private void follow() throws ClassNotFoundException {
    // Each started intent is handed out only once, so the same activity is not launched twice.
    Intent next = shadowOf(controller.get()).getNextStartedActivity();
    if (next != null && next.getComponent() != null) {
      controller.pause().stop();
      launch(next);
    }
  }

  private void step(String[] w) throws Exception {
    Activity activity = controller.get();
    // The touch steps dispatch to the Cardboard view, so they need a CardboardActivity in front;
    // for any other activity view is null.
    View view = activity instanceof CardboardActivity
        ? ((CardboardActivity) activity).getCardboardView() : null;
    switch (w[0]) {
      case "pose":
        ((CardboardActivity) activity).getCardboardView().setHeadPose(Float.parseFloat(w[1]),
            Float.parseFloat(w[2]), Float.parseFloat(w[3]));
        runFor(100);
        break;
      case "tap":
        touch(view, 0, 0, 50);
        break;
      case "longpress":
        touch(view, 0, 0, 1200);
        break;
      case "swipe":
        // A swipe travels a quarter of the view height plus 100 px, e.g. 300 px on an 800 px view;
        // down is positive y and up is negative.
        float distance = view.getHeight() / 4f + 100;
        touch(view, 0, w[1].equals("down") ? distance : -distance, 100);
        break;
      case "drag":
        touch(view, Float.parseFloat(w[1]), 0, 100);
        break;
      case "pinch":
        // The word "in" gives factor 2, so the fingers move from 400 to 800 px apart; any other
        // word gives 0.5, ending 200 px apart.
        pinch(view, w[1].equals("in") ? 2f : 0.5f);
        break;
      case "trigger":
        ((CardboardActivity) activity).pullTrigger();
        runFor(50);
        break;
      case "key":
        int code = Integer.parseInt(w[1]);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        runFor(50);
        break;
      case "click":
        // The word after click is a view id name looked up in the app's resources, e.g. "click
        // close" finds the id close in the activity's package.
        activity.findViewById(activity.getResources().getIdentifier(w[1], "id",
            activity.getPackageName())).performClick();
        runFor(50);
        break;
      case "pause":
        controller.pause();
        runFor(50);
        break;
      case "resume":
        controller.resume();
        runFor(50);
        break;
      case "wait":
        runFor(Long.parseLong(w[1]));
        break;
      default:
        System.out.println("unknown step: " + w[0]);
    }
  }

  /** A touch from the view's centre moved by (dx, dy), held for the given time. */
  public static void touch(View view, float dx, float dy, long holdMs) {
    // The touch starts at the centre and reaches (dx, dy) in four equal moves, one after each
    // quarter of the hold, e.g. longpress waits 300 ms between moves.
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 4; i++) {
      runFor(holdMs / 4);
      view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
          MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
        MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    runFor(50);
  }

  /** Two fingers that move apart (factor above 1) or together. */
  public static void pinch(View view, float factor) {
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f, gap = 400;
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_DOWN, 1, x, y, gap));
    // Adding 1 << 8 puts pointer index 1 into the action's index bits, so the second finger is the
    // one going down; POINTER_UP below uses the same encoding.
    view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, x, y, gap));
    for (int i = 1; i <= 5; i++) {
      runFor(20);
      // The gap grows in five equal moves, e.g. with factor 2: 480, 560, 640, 720, 800.
      view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 2, x, y,
          gap * (1 + (factor - 1) * i / 5)));
    }
    view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, x, y, gap * factor));
    view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_UP, 1, x, y, gap * factor));
    runFor(50);
  }

  private static MotionEvent twoFingers(long down, int action, int count, float x, float y, float gap) {
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      // Pointer 0 sits gap/2 left of centre and pointer 1 sits gap/2 right, so they are exactly
      // gap apart.
      coords[i].x = x + (i == 0 ? -gap : gap) / 2;
      coords[i].y = y;
    }
    return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0,
        1, 1, 0, 0, 0, 0);
  }

  /**
   * Lets the main looper run for the given time in step with the wall clock, which the app
   * measures its waits by.
   */
  public static void runFor(long ms) {
    // Each pass sleeps 10 ms and advances by the wall time elapsed since the last pass, capped at
    // ms in total, e.g. runFor(25) idles about 10, 10, then 5 ms.
    long start = System.currentTimeMillis(), done = 0;
    do {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
      long step = Math.min(ms, System.currentTimeMillis() - start) - done;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
      // The background looper idles after the UI one, so work that UI callbacks posted through
      // Main.postOnMain also runs.
      shadowOf(Main.mainHandler.getLooper()).idle();
      done += step;
    } while (done < ms);
  }
}
