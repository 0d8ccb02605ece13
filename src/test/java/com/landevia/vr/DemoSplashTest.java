/*
 * Tests of the splash that run without the server. They cover the offline path with everything
 * local, where three hints come before the welcome, and tap or look down leading to the player.
 * They also cover offline without videos, a service down for 20 s ending in goodbye, the update
 * prompt before goodbye, and the incompatible-model dialog with its daily skip, exit and trial.
 * Each test sets the config, network and local videos through inherited helpers before launch. It
 * then advances the main looper with idle and reads the current screen, dialog text, play events
 * or log lines.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import com.landevia.app.RemoteConfig;
import com.landevia.preview.jackwhite.R;
import java.security.Permission;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash and the paths that need no server: offline, service down, no video, goodbye. */
@RunWith(RobolectricTestRunner.class)
public class DemoSplashTest extends DemoTest {
  @Test
  public void offlineWithEverythingDownloadedShowsTheHintsThenWelcome() throws Exception {
    config(true);
    offline();
    localVideo("one.mp4");
    launch();
    SplashScene splash = (SplashScene) app.currentScreen;
    // The hints show at about 1.9 s intervals: one by 1950 ms, two by 3850, three by 5750, and the
    // welcome by 7750.
    idle(1950);
    assertEquals(1, hintsShown(splash)); // headphones
    idle(1900);
    assertEquals(2, hintsShown(splash)); // goggles
    idle(1900);
    assertEquals(3, hintsShown(splash)); // trigger
    idle(2000);
    assertTrue(app.currentScreen instanceof IntroScreen);
    assertTrue(dialogText().startsWith("Welcome (version"));
    // everything is downloaded: no progress
    assertEquals(View.INVISIBLE,
        ((IntroScreen) app.currentScreen).view.findViewById(R.id.progress_bar).getVisibility());
  }

  @Test
  public void tapOnWelcomePushesThePlayerWithTheIntroThenTheFirstVideo() throws Exception {
    config(true);
    offline();
    localVideo("one.mp4");
    launch();
    idle(8000);
    IntroScreen intro = (IntroScreen) app.currentScreen;
    tap();
    idle(1000);
    assertSame(app.videoPlayer, app.currentScreen);
    // The first play event is the intro, given by number; one.mp4 follows once it has played.
    assertEquals(Arrays.asList("2131034113"), events("play"));
    waitFor(() -> events("play").size() > 1, 10000);
    assertEquals(Arrays.asList("2131034113", "one.mp4"), events("play"));
  }

  @Test
  public void offlineWithoutDownloadedVideosNeedsTheNetwork() throws Exception {
    config(true);
    offline();
    launch();
    idle(2000);
    // Without network and videos the library still has refresh tasks pending, and the
    // network-needed dialog shows.
    assertTrue(app.library.hasRefreshTasks());
    assertEquals(getString(R.string.network_needed), dialogText());
  }

  @Test
  public void serviceDownAfter20sWithoutACatalogEndsInGoodbye() throws Exception {
    localVideo("one.mp4");
    launch();
    SplashScene splash = (SplashScene) app.currentScreen;
    // There is no config or offline setup here, so no catalog arrives. Goodbye is waited for up to
    // 28 s and must come more than 20 s after the splash started.
    waitFor(() -> logged("main, goodbye"), 28000);
    assertTrue(System.currentTimeMillis() - splash.startTime > 20000);
    assertEquals(0, app.library.lastUpdateTime);
    assertEquals(3, hintsShown(splash));
    assertSame(splash, app.currentScreen); // no dialog on the way
    assertGoodbye();
  }

  @Test
  public void lookDownOnTheSplashPlaysAtOnce() throws Exception {
    config(true);
    offline();
    localVideo("one.mp4");
    launch();
    SplashScene splash = (SplashScene) app.currentScreen;
    idle(2000); // the videos are in, the headphones hint shows
    lookDown();
    idle(1000);
    assertSame(app.videoPlayer, app.currentScreen);
    assertEquals("2131034113", events("play").get(0));
    idle(8000); // the splash shows no more hints nor checks over the player
    assertSame(app.videoPlayer, app.currentScreen);
    assertEquals(1, hintsShown(splash));
    // The logo panel has faded to alpha 0.
    assertEquals(0, splash.logoPanel.getAlpha(), 0);
  }

  @Test
  public void lookDownWithoutVideosShowsNoVideoThenGoodbye() throws Exception {
    config(true);
    offline();
    launch();
    lookDown();
    assertEquals(getString(R.string.no_video_found), dialogText());
    activity.pullTrigger();
    idle(600);
    assertGoodbye();
  }

  @Test
  public void goodbyeShowsAPendingUpdateFirst() throws Exception {
    Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
        "install_non_market_apps", 1);
    config(true);
    offline();
    localVideo("one.mp4");
    launch();
    idle(8000);
    net.hockeyapp.android.C.reportUpdate(new JSONArray(), "http://localhost/update");
    lookDown(); // on the welcome screen
    idle(100);
    assertEquals(getString(R.string.update_available), dialogText());
    // The goodbye toast has not been logged while the update dialog is up.
    assertFalse(logged("main, toast Goodbye!"));
    lookDown(); // skip the update
    idle(600);
    assertGoodbye();
  }

  @Test
  public void incompatibleModelGoesOnWhenTappedAndIsAskedOncePerDay() throws Exception {
    config(false);
    offline();
    localVideo("one.mp4");
    launch();
    idle(8000);
    assertTrue(dialogText().contains(Build.MODEL));
    tap();
    idle(1000);
    assertTrue(app.currentScreen instanceof IntroScreen);
    // A second launch on the same day skips the dialog and reaches the welcome.
    launch();
    idle(8000);
    assertTrue(app.currentScreen instanceof IntroScreen);
  }

  @Test
  public void incompatibleModelExitsOnLookDown() throws Exception {
    config(false);
    offline();
    localVideo("one.mp4");
    launch();
    idle(8000);
    lookDown();
    idle(600);
    assertGoodbye();
  }

  @Test
  public void incompatibleModelStartsATrialAndRestarts() throws Exception {
    config(false);
    offline();
    localVideo("one.mp4");
    launch();
    idle(8000);
    SecurityManager before = System.getSecurityManager();
    // This security manager allows everything except System.exit, which it turns into an
    // exception, so the restart shows up as "exit 0" without ending the JVM.
    System.setSecurityManager(new SecurityManager() {
      @Override public void checkPermission(Permission perm) { }
      @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      activity.handleAction(8388608); // swipe up
      idle(600);
    } catch (SecurityException e) {
      assertEquals("exit 0", e.getMessage());
    } finally {
      System.setSecurityManager(before);
    }
    // The trial flag is set and an alarm is scheduled in the future.
    assertTrue(RemoteConfig.isTrial());
    AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
  }

  private String getString(int id) {
    return activity.getString(id);
  }
}
