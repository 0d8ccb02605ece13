package com.landevia.vr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.landevia.app.Main;
import com.landevia.cardboard.JauntActivity;
import com.landevia.json.JsonObject;
import com.landevia.media.PlaybackControl;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import stubs.ShadowVR;

/** The viewer with the demo delegate started and its splash held, for driving the video player. */
final class Playback {
  final JauntActivity activity;
  final DemoVRApp app;
  final VideoPlayer player;

  Playback() {
    ShadowVR.reset();
    activity = Robolectric.buildActivity(JauntActivity.class).setup().get();
    idle(100);
    app = (DemoVRApp) get(activity, "appDelegate");
    player = app.videoPlayer;
    // the splash's own steps (hints, checks, dialogs) are not part of playback
    ((Handler) get(null, Main.class, "uiHandler")).removeCallbacksAndMessages(null);
  }

  /** Copies the server stand-in's videos (or test media) into the scanned Movies folder. */
  File movies(String... names) throws IOException {
    File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
    dir.mkdirs();
    for (String name : names) Files.copy(media(name).toPath(), new File(dir, name).toPath());
    return dir;
  }

  /** Scans the folder as the app does and waits for the probes; returns the library's list. */
  List<VideoEntry> scan(File dir) {
    app.library.scanDirectory(dir);
    // An id other than 0 is taken to mean the probe has finished.
    until("probed videos", () -> ((List<?>) app.library.videos).stream()
        .allMatch(v -> ((VideoEntry) v).id != 0));
    return new ArrayList<>(app.library.videos);
  }

  /** Loads a catalog the way a catalog refresh does; returns the library's list. */
  List<VideoEntry> catalog(String json) throws IOException {
    app.library.updateServerList(new JsonObject(json));
    return new ArrayList<>(app.library.videos);
  }

  /** Free space of the library's folder, in 4 KiB blocks. */
  void freeBlocks(int blocks) {
    // The figures given are 10,000,000 blocks in all, with the free and available blocks both set
    // to the argument. For example, 256 blocks of 4 KiB make 1 MiB free.
    ShadowStatFs.registerStats(app.library.directory, 10_000_000, blocks, blocks);
  }

  static File media(String name) {
    File served = new File("stubs/server/www/videos", name);
    // A video served from the server folder is used first, and the test media otherwise.
    return served.exists() ? served : new File("src/test/resources/media", name);
  }

  /** Plays the way the app does: the player screen comes in, then the video starts. */
  void play(VideoEntry video, boolean intro, boolean looping) {
    app.pushScreen(player, () -> player.playWithIntro(video, video.getTitle(), intro, looping));
    // 700 ms lets the player screen come in and the start run.
    idle(700);
  }

  /** Runs the frame loop and the posted tasks until the condition holds (at most 15 s). */
  void until(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    // The limit is 15 s of wall clock, and a timeout fails with the description given.
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      idle(16);
    }
  }

  void idle(long millis) {
    // The looper moves in whole steps of 16 ms, so idle(20) advances it by 32 ms. The sleep of 2
    // ms of wall clock lets the player's threads run.
    for (long t = 0; t < millis; t += 16) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  PlaybackControl control() {
    return player.player;
  }

  VideoEntry current() {
    return (VideoEntry) get(player, "currentVideo");
  }

  /** The overlay's alpha as the renderer shows it (titleOverlay, noticeOverlay, atmosOverlay). */
  float alpha(String overlay) {
    return ShadowVR.node(((Node) get(player, overlay)).handle).alpha();
  }

  /** Frames the decoder released to the panorama now on screen. */
  int frames() {
    Node surface = (Node) get(player, "videoSurface");
    return surface == null ? 0 : ShadowVR.node(surface.handle).frames;
  }

  float volume() {
    return ShadowVR.node(player.audioGroup.handle).color[0];
  }

  List<String> toasts() {
    return ShadowLog.getLogsForTag("landevia").stream().map(l -> l.msg)
        .filter(m -> m.contains("toast ")).map(m -> m.substring(m.indexOf("toast ") + 6)).collect(Collectors.toList());
  }

  void finish() {
    ((Timer) get(activity, "timer")).cancel();
    player.stop();
    idle(100);
    if (app.library.preloader != null) {
      // the reader's share and the library's own
      app.library.preloader.close();
      app.library.preloader.close();
    }
    ((Handler) get(null, Main.class, "uiHandler")).removeCallbacksAndMessages(null);
    Main.mainHandler.removeCallbacksAndMessages(null);
  }

  static Object get(Object owner, String name) {
    return get(owner, owner.getClass(), name);
  }

  private static Object get(Object owner, Class<?> type, String name) {
    // getDeclaredField sees only the class's own fields, so the superclasses are searched in turn.
    // IllegalArgumentException is thrown when no class has the field.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }
    throw new IllegalArgumentException(name);
  }
}
