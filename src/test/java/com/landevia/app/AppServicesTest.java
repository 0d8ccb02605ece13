/*
 * Runs the app under Robolectric against a local AppServer. The server serves a temporary www
 * folder holding the real config.json and records uploads in another temporary folder. Tests wait
 * on background work with waitFor, which polls every 20 ms and fails after 10 s, or with
 * drainBackground, which depends on posts running in order.
 */
package com.landevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.AppServer;

/** App set-up and services against the app's server stand-in on localhost:8642 (the URL resources). */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
  @ClassRule public static final TemporaryFolder tmp = new TemporaryFolder();
  static File www;
  static AppServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    www = tmp.newFolder("www");
    Files.copy(new File("stubs/server/www/config.json").toPath(), new File(www, "config.json").toPath());
    // The server starts once for the class; the events test stops it and restarts it on the same
    // uploads folder.
    server = AppServer.start(8642, www, tmp.newFolder("uploads"));
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
      assertTrue("timed out", System.currentTimeMillis() < end);
  }

  /** Waits until the background looper has run everything posted to it so far. */
  static void drainBackground() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    Main.postOnMain(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  /**
   * Returns null instead of throwing, so it can sit inside the BooleanSupplier that waitFor polls.
   */
  static String read(ServerFile file) {
    try {
      return file.read();
    } catch (java.io.IOException e) {
      return null;
    }
  }

  @Test
  public void serverFilesAreFetchedCachedAndRefreshed() throws Exception {
    File served = new File(www, "list.json");
    Files.writeString(served.toPath(), "A");
    // Dating the file a minute back makes the later rewrite strictly newer, even at the one-second
    // resolution of the stored times and of If-Modified-Since.
    served.setLastModified(System.currentTimeMillis() - 60000);
    String url = "http://localhost:8642/list.json";
    List<Object> heard = Collections.synchronizedList(new ArrayList<>());
    ServerFile file = ServerFile.get(url);
    file.addObserver(heard::add);
    // ServerFilesThread fetches an uncached file at once, without waiting for an idle network.
    waitFor(file::isCached);
    assertEquals("A", file.read());
    assertTrue(heard.contains(file));

    // A failed fetch keeps the cached file.
    served.delete();
    ServerFile.update(file);
    assertEquals("A", file.read());
    assertTrue(file.isCached());

    // After a restart the entry is served from the cache.
    ServerFile.init(RuntimeEnvironment.getApplication());
    ServerFile cached = ServerFile.get(url);
    assertTrue(cached != file && cached.isCached());
    assertEquals("A", cached.read());

    // Expired, it is fetched again once the network is idle.
    Files.writeString(served.toPath(), "B");
    ServerFile.get(url, 1L);
    // ServerFilesThread takes a cached, expired file only while Network.idle is true, and the
    // notification wakes it from its wait.
    Network.idle = true;
    Network.idleObservers.notifyObservers(Boolean.TRUE);
    waitFor(() -> "B".equals(read(cached)));
  }

  @Test
  public void remoteConfigDecidesCompatibilityAndKeepsTheTrialFlag() throws Exception {
    // ConfigObserver sets loadedAt after parsing, so the answers below depend on config.json and
    // on the model Robolectric reports.
    waitFor(() -> RemoteConfig.instance.loadedAt > 0);
    assertTrue(RemoteConfig.instance.isCompatible());
    assertFalse(RemoteConfig.instance.isAtmosCompatible());

    assertFalse(RemoteConfig.isTrial());
    RemoteConfig.setTrial(true);
    // Running init again makes the assertion check the stored flag, not only the copy in memory.
    Preferences.init(RuntimeEnvironment.getApplication());
    assertTrue(RemoteConfig.isTrial());
  }

  @Test
  public void eventsReachTheServerAndFailedUploadsKeepThem() throws Exception {
    // With the server down, the upload fails after collect has moved the event into the pending
    // file, so the file stays.
    server.stop();
    try {
      EventTracker.track("first", "n", 1);
      // force skips the metered check, but the post still needs Network.connected.
      UploadManager.forceFlush(true);
      drainBackground();
      assertTrue(UploadManager.pending.exists());
    } finally {
      server = AppServer.start(8642, www, server.uploads);
    }
    // This flush appends the new event behind the pending one, so a single upload carries both.
    EventTracker.track("second");
    UploadManager.forceFlush(true);
    drainBackground();
    assertFalse(UploadManager.pending.exists());
    File[] uploads = server.uploads.listFiles();
    assertEquals(1, uploads.length);
    String body = Files.readString(uploads[0].toPath());
    assertTrue(body, body.contains("\"event\":\"first\"") && body.contains("\"event\":\"second\""));
  }

  @Test
  public void preferencesAndCookiesSurviveARestartAndConnectivityIsObserved() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Preferences.instance.put("volume", 7);
    URI api = new URI("http://api.service.example/v1/events");
    CookieHandler.getDefault().put(api, Map.of("Set-Cookie", List.of("session=abc; Path=/")));
    // Running init again reloads what was stored, as a restart would.
    Preferences.init(app);
    Network.init(app);
    assertEquals(7, Preferences.instance.getInt("volume", 0));
    // The stored cookie comes back as a Cookie header without its Path attribute.
    assertEquals(List.of("session=abc"), CookieHandler.getDefault().get(api, Map.of()).get("Cookie"));

    List<Object> states = new ArrayList<>();
    Network.stateObservers.addObserver(states::add);
    assertTrue(Network.connected);
    // The noConnectivity extra marks the broadcast as a loss, and idling the UI looper delivers it
    // before the check.
    app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", true));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(Network.connected);
    app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Network.connected);
    assertEquals(List.of(Boolean.FALSE, Boolean.TRUE), states);
  }
}
