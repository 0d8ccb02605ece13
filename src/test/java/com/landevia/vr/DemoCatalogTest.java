/*
 * Runs the splash against a local AppServer on port 8642. The server holds two copies of the intro
 * video, a config listing robolectric as compatible, and a catalog.json that each test writes. The
 * tests use the inherited launch, idle, tap, lookDown, offline and waitFor helpers and the app and
 * activity fields. They check the metered network prompt, the welcome with download progress for
 * one or two videos, the update prompt coming first, and the network-needed dialog when offline
 * with videos not yet downloaded.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;
import com.landevia.app.RemoteConfig;
import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.AppServer;

/** The splash with the app's server: remote config, catalog, prompts, welcome and downloads. */
@RunWith(RobolectricTestRunner.class)
public class DemoCatalogTest extends DemoTest {
  /**
   * Shared by all tests in the class: the server's document root, created once.
   */
  static File root;
  static AppServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    root = Files.createTempDirectory("demo-www").toFile();
    new File(root, "videos").mkdir();
    for (String name : new String[] {"videos/one.mp4", "videos/two.mp4"}) {
      // Both served videos are copies of the app's raw intro video.
      Files.copy(Paths.get("src/main/res/raw/intro.mp4"), new File(root, name).toPath());
    }
    Files.write(new File(root, "config.json").toPath(),
        "{\"compatible\": [\"robolectric\"], \"atmos\": []}".getBytes());
    server = AppServer.start(8642, root, new File(root, "uploads"));
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  static void catalog(String... names) throws Exception {
    StringBuilder videos = new StringBuilder();
    for (String name : names) {
      // Each entry gives the same URL for both formats, so either choice downloads that file.
      videos.append(videos.length() > 0 ? "," : "").append("{\"title\": \"").append(name)
          .append("\", \"formats\": {\"mobile-he\": \"http://localhost:8642/videos/")
          .append(name).append(".mp4\", \"mobile-le\": \"http://localhost:8642/videos/")
          .append(name).append(".mp4\"}}");
    }
    // catalog.json is rewritten before each launch, so the server hands each test its own list.
    Files.write(new File(root, "catalog.json").toPath(),
        ("{\"title\": \"Demo library\", \"videos\": [" + videos + "]}").getBytes());
  }

  /** Launches and waits for the catalog; the splash then shows its three hints. */
  private void launchWithCatalog() throws Exception {
    launch();
    // lastUpdateTime stays 0 until a catalog arrives, waited for up to 10 s.
    waitFor(() -> app.library.lastUpdateTime != 0, 10000);
    assertTrue(RemoteConfig.instance.isCompatible()); // the served config
  }

  private String progressText() {
    return ((TextView) ((IntroScreen) app.currentScreen).view.findViewById(R.id.progress_text))
        .getText().toString();
  }

  @Test
  public void meteredPromptThenWelcomeWithTheProgressOfEachDownload() throws Exception {
    catalog("one", "two");
    launchWithCatalog();
    assertEquals(2, app.library.getCount());
    // 8000 ms covers the splash hints, as timed in the splash tests, before the prompt is read.
    idle(8000);
    assertEquals(activity.getString(R.string.network_usage), dialogText());
    tap();
    idle(100);
    assertTrue(dialogText().startsWith("Demo library\nWelcome (version"));
    // Two videos show "video 1 of 2"; a single one shows a plain "Downloading". Both start at 0%.
    assertEquals("Downloading video 1 of 2: 0%", progressText());
    waitFor(() -> progressText().equals("All videos downloaded"), 15000);
    assertEquals("All videos downloaded", progressText());
  }

  @Test
  public void welcomeWithTheProgressOfASingleDownload() throws Exception {
    catalog("one");
    launchWithCatalog();
    idle(8000);
    tap(); // on the metered prompt
    idle(100);
    assertEquals("Downloading: 0%", progressText());
    waitFor(() -> progressText().equals("All videos downloaded"), 15000);
    assertEquals("All videos downloaded", progressText());
  }

  @Test
  public void updatePromptComesBeforeTheMeteredPrompt() throws Exception {
    Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
        "install_non_market_apps", 1);
    catalog("one");
    launchWithCatalog();
    net.hockeyapp.android.C.reportUpdate(new JSONArray(), "http://localhost/update");
    idle(8000);
    assertEquals(activity.getString(R.string.update_available), dialogText());
    lookDown(); // skip the update
    idle(100);
    assertEquals(activity.getString(R.string.network_usage), dialogText());
  }

  @Test
  public void offlineWithVideosNotDownloadedNeedsTheNetwork() throws Exception {
    catalog("one", "two");
    launchWithCatalog();
    // The test goes offline 2 s after the catalog has arrived.
    idle(2000);
    offline();
    idle(6000);
    assertEquals(activity.getString(R.string.network_needed), dialogText());
  }
}
