/*
 * Robolectric tests of LandeViaApp's carousel, reached through LibraryTest.start, showCarousel and
 * a tap on the welcome. Helpers hand a catalog of remote videos straight to the library, read
 * render nodes from the ShadowVR stub, and read dialog text. The tests cover rows that follow the
 * library, the empty message, scrolling by head yaw and leans with the saved position, and tap to
 * play after the compatibility check or at once on trial. They also cover the offline warning,
 * goodbye and the update prompt. Before each test RemoteConfig is replaced and the movies are
 * emptied.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.app.Preferences;
import com.landevia.app.RemoteConfig;
import com.landevia.json.JsonObject;
import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.time.Duration;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.ShadowVR;
import stubs.ShadowVR.RenderNode;

/** The carousel of LandeViaApp, past the expiry check. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
  /**
   * These are the action codes passed to dispatchAction.
   */
  static final int TAP = 4194304, LOOK_DOWN = 128, LEAN_LEFT = 16, LEAN_RIGHT = 32;
  /**
   * The base of the catalog thumbnail and video URLs; the saved position is compared against these
   * full URLs.
   */
  static final String BASE = "http://localhost:8642/videos/";

  @Before
  public void notCompatible() {
    RemoteConfig.instance = new RemoteConfig();
    new LibraryTest().emptyMovies();
  }

  /** The start, then what it does past the expiry check: the carousel, welcome tapped away. */
  static LandeViaApp carousel() throws Exception {
    LandeViaApp app = LibraryTest.start(new Intent());
    app.showCarousel();
    app.dispatchAction(TAP);
    // 600 ms lets the welcome close so that the carousel becomes the current screen.
    idle(600);
    assertSame(app.carousel, app.currentScreen);
    return app;
  }

  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** A catalog with the given remote videos, as the catalog listener hands it over. */
  static void catalog(LandeViaApp app, String... names) throws Exception {
    // The opening text is 12 characters long, so a comma goes before every entry except the first.
    StringBuilder json = new StringBuilder("{\"videos\": [");
    for (String name : names) {
      json.append(json.length() > 12 ? "," : "").append("{\"title\": \"").append(name)
          .append("\", \"thumb\": \"" + BASE + name + ".png\", \"url\": \"" + BASE + name + ".mp4\"}");
    }
    app.library.updateServerList(new JsonObject(json.append("]}").toString()));
    // idle(0) runs whatever the update posted to the main looper.
    idle(0);
  }

  /**
   * Child index of a row's render node as these tests use it: 0 thumbnail, 1 text, 2 source icon.
   */
  static RenderNode part(VideoItem row, int child) {
    return ShadowVR.node(row.node.handle).children.get(child);
  }

  static RenderNode texture(RenderNode panel) {
    return ShadowVR.node(panel.textures[0]);
  }

  static String dialogText(AppDelegate app) {
    return ((TextView) ((DialogScreen) app.currentScreen).view.findViewById(R.id.text)).getText().toString();
  }

  @Test
  public void rowsShowTheLibraryAndFollowItsChanges() throws Exception {
    LibraryTest.movie("one.mp4", "one.mp4");
    LandeViaApp app = carousel();
    VideoCarousel carousel = app.carousel;
    catalog(app, "two");

    // The catalog entry comes first and the local file second.
    assertEquals(2, carousel.videoItems.size());
    VideoItem remote = carousel.videoItems.get(0), local = carousel.videoItems.get(1);
    assertEquals(carousel.cloudMaterial.handle, part(remote, 2).textures[0]);
    assertEquals(64, texture(part(remote, 0)).width); // the placeholder
    assertEquals(carousel.sdcardMaterial.handle, part(local, 2).textures[0]);
    LibraryTest.await(() -> local.video.getThumbnail() != null // the thumbnail written
        && texture(part(local, 0)).width == local.video.getThumbnail().getWidth());
    // title and description; a catalog entry not yet probed shows its title only
    assertTrue(texture(part(local, 1)).height > texture(part(remote, 1)).height);

    catalog(app); // the catalog drops "two"
    assertEquals(1, carousel.videoItems.size());
    assertSame(local, carousel.videoItems.get(0));
    // 600 ms lets the removed row's node leave the scene.
    idle(600);
    assertFalse(ShadowVR.node(carousel.videoRoot.handle).children.contains(ShadowVR.node(remote.node.handle)));
  }

  @Test
  public void emptyLibraryShowsItsMessageUntilAVideoArrives() throws Exception {
    LandeViaApp app = carousel();
    RenderNode scene = ShadowVR.node(app.carousel.rightGroup.handle);
    RenderNode message = scene.children.get(scene.children.size() - 1);
    Thread.sleep(1100); // the renderer animates in wall-clock time
    assertEquals(1, message.alpha(), 0);

    catalog(app, "one");
    assertEquals(1, app.carousel.videoItems.size());
    Thread.sleep(300);
    // After 300 ms more, the message has faded to alpha 0.
    assertEquals(0, message.alpha(), 0);
  }

  @Test
  public void headYawAndLeansScrollAndThePositionIsSaved() throws Exception {
    LandeViaApp app = carousel();
    catalog(app, "a", "b", "c");
    VideoCarousel carousel = app.carousel;

    app.handleOrientation(0, 0, 0); // centred
    // From centred, a 30 degree turn right moves on one row to index 1 and stores b's URL.
    app.handleOrientation(30, 0, 0); // turned right
    assertEquals(1, carousel.currentIndex);
    assertEquals(BASE + "b.mp4", Preferences.instance.getString("video"));

    app.dispatchAction(LEAN_RIGHT);
    assertEquals(2, carousel.currentIndex);
    app.dispatchAction(LEAN_RIGHT); // at the end: stays
    assertEquals(2, carousel.currentIndex);
    app.dispatchAction(LEAN_LEFT);
    assertEquals(1, carousel.currentIndex);
    app.dispatchAction(LEAN_RIGHT);
    assertEquals(2, carousel.currentIndex);

    assertEquals(2, LibraryTest.start(new Intent()).carousel.currentIndex); // the next start
  }

  @Test
  public void tapPlaysTheCentredVideoAfterTheDailyCompatibilityCheck() throws Exception {
    LibraryTest.movie("one.mp4", "one.mp4");
    LandeViaApp app = carousel();
    LibraryTest.await(() -> LibraryTest.probed(app.library));
    app.handleOrientation(0, 0, 0);

    app.dispatchAction(TAP);
    assertTrue(dialogText(app).contains(Build.MODEL));
    // Looking down dismisses the compatibility dialog; the check counts for the day, so the next
    // tap plays.
    app.dispatchAction(LOOK_DOWN); // not now
    idle(600);
    assertSame(app.carousel, app.currentScreen);

    app.handleOrientation(0, 0, 0);
    app.dispatchAction(TAP); // checked today: plays
    assertSame(app.videoPlayer, app.currentScreen);
    // 700 ms lets the player be created.
    idle(700);
    assertNotNull(app.videoPlayer.player);
    app.videoPlayer.stop();
  }

  @Test
  public void onTrialTapPlaysAtOnce() throws Exception {
    RemoteConfig.setTrial(true);
    LibraryTest.movie("one.mp4", "one.mp4");
    LandeViaApp app = carousel();
    app.handleOrientation(0, 0, 0);
    app.dispatchAction(TAP);
    assertSame(app.videoPlayer, app.currentScreen);
    idle(700);
    app.videoPlayer.stop();
  }

  @Test
  public void remoteVideoNotDownloadedWarnsWithoutNetwork() throws Exception {
    RemoteConfig.setTrial(true);
    LandeViaApp app = carousel();
    catalog(app, "one");
    boolean connected = Network.connected;
    // Network.connected is static, so it is restored in finally for later tests.
    Network.connected = false;
    try {
      app.handleOrientation(0, 0, 0);
      app.dispatchAction(TAP);
      assertEquals(app.getString(R.string.no_network_warning), dialogText(app));
    } finally {
      Network.connected = connected;
    }
  }

  @Test
  public void lookDownSaysGoodbye() throws Exception {
    LandeViaApp app = carousel();
    app.dispatchAction(LOOK_DOWN);

    assertEquals(0, ShadowVR.node(app.worldScene.handle).color[0], 0); // faded out
    idle(2000);
    Main.mainHandler.removeCallbacksAndMessages(null); // the forced exit after finish
    assertTrue(app.activity.isFinishing());
  }

  @Test
  public void pendingUpdateShowsItsPrompt() throws Exception {
    Settings.System.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
        "install_non_market_apps", 1);
    LandeViaApp app = carousel();
    net.hockeyapp.android.C.reportUpdate(new JSONArray(), "http://localhost:8642/update");

    app.handleOrientation(0, 0, 0);
    app.handleOrientation(0, 0, 0);
    assertEquals(app.getString(R.string.update_available), dialogText(app));
  }
}
