package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.landevia.app.AppInfo;
import com.landevia.app.RemoteConfig;
import com.landevia.cardboard.JauntActivity;
import com.landevia.json.JsonObject;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.AppServer;
import stubs.ShadowVR;

/** The library's sources (folders, bundled videos, the catalog), filled by LandeViaApp's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
  /**
   * The stub server's media; the path is relative to the directory the tests run from.
   */
  static final File VIDEOS = new File("stubs/server/www/videos");

  /** The start with app_class LandeViaApp: the sources are read before the expiry check. */
  static LandeViaApp start(Intent intent) throws Exception {
    ShadowVR.reset();
    // The activity is only created, not resumed, and onCreate is called directly below, so the
    // library is filled without the frame loop.
    JauntActivity activity = Robolectric.buildActivity(JauntActivity.class, intent).create().get();
    LandeViaApp app = new LandeViaApp(activity, activity);
    // The activity's private appDelegate is set by reflection so that the activity refers to this
    // LandeViaApp.
    Field delegate = JauntActivity.class.getDeclaredField("appDelegate");
    delegate.setAccessible(true);
    delegate.set(activity, app);
    app.onCreate(intent);
    return app;
  }

  /** Empties the scanned folder (the directories resource: Movies); external storage outlives a test. */
  @Before
  public void emptyMovies() {
    // listFiles gives null when the folder does not exist yet, which the loop condition allows
    // for.
    File[] files = new File(Environment.getExternalStorageDirectory(), "Movies").listFiles();
    for (int i = 0; files != null && i < files.length; i++) files[i].delete();
  }

  /** Copies a test video into the scanned folder. */
  static File movie(String name, String as) throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
    dir.mkdirs();
    File file = new File(dir, as);
    Files.copy(new File(VIDEOS, name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return file;
  }

  /** Runs the UI looper, its clock in step, until the condition holds (bounded: 20 s). */
  static void await(BooleanSupplier condition) throws InterruptedException {
    // Each round advances the looper clock 20 ms and sleeps 20 ms of wall time so background work
    // can also progress; 1000 rounds bound the wait at about 20 s.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    // A last idle runs any task posted just as the condition came true; the assertion then fails
    // the test if the condition never held.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(condition.getAsBoolean());
  }

  /** Local and bundled entries (a server left running elsewhere may add catalog entries). */
  static int local(VideoLibrary library) {
    int n = 0;
    for (Object v : library.videos) if (!((VideoEntry) v).isRemote()) n++;
    return n;
  }

  static boolean probed(VideoLibrary library) {
    // A local entry without a layout counts as not probed yet; remote entries are not checked.
    for (Object v : library.videos) if (((VideoEntry) v).isLocal() && !((VideoEntry) v).hasLayout()) return false;
    return true;
  }

  @Test
  public void scanFindsMp4FilesProbesThemAndWritesThumbnails() throws Exception {
    File one = movie("one.mp4", "one.mp4");
    File two = movie("two.mp4", "two.mp4");
    File twoThumb = new File(two.getParent(), "two.jpg"); // already beside its video, portrait
    // A PNG is written under a .jpg name. The expected 120x240 comes from scaling 240x480 by
    // min(320/240, 240/480) = 0.5 to fit 320x240.
    ImageIO.write(new BufferedImage(240, 480, BufferedImage.TYPE_INT_RGB), "png", twoThumb);
    // A file that is not an mp4 sits in the folder and must be ignored, leaving two entries.
    Files.write(new File(one.getParentFile(), "notes.txt").toPath(), "no video".getBytes());
    VideoLibrary library = start(new Intent()).library;

    assertEquals(2, local(library));
    // Title, layout, size and duration come from probing, so the test waits for it before reading
    // them.
    await(() -> probed(library));
    VideoEntry entry = library.getVideo(Uri.fromFile(one));
    assertEquals(Uri.fromFile(one), entry.uri);
    assertEquals("One", entry.getTitle());
    assertEquals(4, entry.getLayout()); // read from the file's tag
    assertEquals(128, entry.properties.getInt("width", 0));
    assertEquals(1.0f, entry.properties.getFloat("duration", 0), 0.01f);
    assertTrue(entry.getDescription().contains("128x128, 3D, #4"));
    // one.mp4 had no thumbnail beside it, so one.jpg is expected to be written and its path stored
    // in the entry's properties.
    File thumb = new File(one.getParent(), "one.jpg");
    assertTrue(thumb.exists());
    assertEquals(thumb.getPath(), entry.properties.getString("thumb"));
    assertNotNull(entry.getThumbnail());
    Bitmap twoShown = library.getVideo(Uri.fromFile(two)).getThumbnail(); // fits in 320x240
    assertEquals(120, twoShown.getWidth());
    assertEquals(240, twoShown.getHeight());
  }

  @Test
  public void rescanAndRestartAddNothingTwice() throws Exception {
    movie("one.mp4", "one.mp4");
    movie("two.mp4", "two.mp4");
    LandeViaApp app = start(new Intent());
    await(() -> probed(app.library));
    // Scanning the same folder again and adding the intro twice must still leave two movies plus
    // one intro, three entries.
    app.library.scanDirectory(new File(Environment.getExternalStorageDirectory(), "Movies"));
    app.library.addResource("intro");
    app.library.addResource("intro");
    assertEquals(3, local(app.library));

    // the next start reads the stored rows, then scans and adds the bundled video again
    VideoLibrary next = new VideoLibrary(app.activity, "jaunt");
    assertEquals(3, local(next));
    next.scanDirectory(new File(Environment.getExternalStorageDirectory(), "Movies"));
    next.addResource("intro");
    assertEquals(3, local(next));
  }

  @Test
  public void bundledResourceIsListedWithoutOptionalStrings() throws Exception {
    VideoLibrary library = start(new Intent()).library;
    library.addResource("intro");

    Uri uri = Uri.parse("android.resource://" + AppInfo.packageName + "/raw/intro");
    // Movies was emptied and catalog entries are not counted, so the intro is the only local
    // entry.
    assertEquals(1, local(library));
    VideoEntry entry = library.getVideo(uri);
    assertTrue(entry.isBundled() && entry.isDownloaded());
    assertNull(entry.getTitle());
    assertNull(entry.getCredits());
  }

  @Test
  public void fileWhoseProbeFailsIsNotListed() throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "Download");
    dir.mkdirs();
    File bad = new File(dir, "bad.mp4");
    Files.write(bad.toPath(), "not a video".getBytes());
    VideoLibrary library = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(bad))).library;

    // getVideo still returns an entry for the intent's file, but once its probe fails the file is
    // neither in the list nor among the rows a new library reads.
    assertNotNull(library.getVideo(Uri.fromFile(bad)));
    assertEquals(0, local(library));
    assertEquals(0, local(new VideoLibrary(library.context, "jaunt")));
  }

  @Test
  public void catalogEntriesAreInsertedUpdatedAndRemoved() throws Exception {
    // The fresh RemoteConfig lists no compatible model. Clearing the static supportedFormats keeps
    // a value set by an earlier test from carrying over. For Two the test then expects the
    // mobile-le URL.
    RemoteConfig.instance = new RemoteConfig(); // a device not on the compatible list
    Field formats = VideoLibrary.class.getDeclaredField("supportedFormats");
    formats.setAccessible(true);
    formats.set(null, null);
    File root = Files.createTempDirectory("www").toFile();
    String base = "http://localhost:8642/";
    // Three catalog videos: One with a plain url, Two with two formats and no url, and Off, which
    // is disabled and must not be listed, so the count settles at 2.
    Files.write(new File(root, "catalog.json").toPath(), ("{\"videos\": ["
        + "{\"title\": \"One\", \"url\": \"" + base + "one.mp4\"},"
        + "{\"title\": \"Two\", \"formats\": {\"mobile-he\": \"" + base + "he/two.mp4\","
        + " \"mobile-le\": \"" + base + "le/two.mp4\"}},"
        + "{\"title\": \"Off\", \"enabled\": false, \"url\": \"" + base + "off.mp4\"}]}").getBytes());
    AppServer server = AppServer.start(8642, root);
    try {
      VideoLibrary library = start(new Intent()).library;
      await(() -> library.getCount() == 2);
      VideoEntry one = (VideoEntry) library.videos.get(0);
      VideoEntry two = (VideoEntry) library.videos.get(1);
      assertEquals(Uri.parse(base + "one.mp4"), one.uri);
      assertEquals(Uri.parse(base + "le/two.mp4"), two.uri);
      assertTrue(two.isRemote() && !two.isDownloaded());

      // A partial file and a thumbnail are faked at Two's paths, so the test can see that removing
      // Two deletes both.
      File twoFile = two.getFile();
      Files.write(twoFile.toPath(), new byte[10]);
      File twoThumb = new File(twoFile.getPath().replace(".mp4", ".jpg"));
      Files.write(twoThumb.toPath(), new byte[10]);
      // a later catalog: One renamed, Two gone
      library.updateServerList(new JsonObject(
          "{\"videos\": [{\"title\": \"One again\", \"url\": \"" + base + "one.mp4\"}]}"));

      assertEquals(1, library.getCount());
      assertEquals("One again", library.getFirstVideo().getTitle());
      assertFalse(twoFile.exists() || twoThumb.exists());
      // A new library reading the stored rows must agree, which shows that the rename and the
      // removal were saved.
      VideoLibrary next = new VideoLibrary(library.context, "jaunt");
      assertEquals(1, next.getCount());
      assertEquals("One again", next.getFirstVideo().getTitle());
    } finally {
      // The server is stopped even when an assertion fails, so port 8642 is free for later tests.
      server.stop();
    }
  }
}
