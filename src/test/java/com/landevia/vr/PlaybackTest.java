/*
 * Plays scanned movie files through a Playback harness and checks what the player does with them.
 * Each test builds a new Playback, scans named files into VideoEntry objects, starts one with
 * play, and then waits with until on frame counts, overlay alpha, volume or the current entry. The
 * field p is shared with tearDown so the harness from each test is finished afterwards. The checks
 * cover moving to the next video, an intro before a held video, touch and head gestures, pausing,
 * errors, dropped frames and the Atmos badge.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.landevia.media.PlaybackControl;
import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local and bundled videos through the video player and the media pipeline. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  private Playback p;

  @After
  public void tearDown() {
    // JUnit makes a fresh instance per test, so p stays null if the Playback constructor throws;
    // the guard keeps tearDown from adding a NullPointerException on top of that failure.
    if (p != null) p.finish();
  }

  /**
   * Resolves a string resource of the Robolectric application, so toast checks compare with the
   * resource text rather than a copied literal.
   */
  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void localVideoPlaysToItsEndAndTheNextStarts() throws Exception {
    p = new Playback();
    // Index 0 is taken as one.mp4 and index 1 as two.mp4, so the test relies on scan keeping the
    // order of the names given to movies.
    List<VideoEntry> videos = p.scan(p.movies("one.mp4", "two.mp4"));
    VideoEntry one = videos.get(0), two = videos.get(1);
    assertEquals("One", one.getTitle());
    // The scan must leave a thumbnail file on disk at the path stored under the thumb property.
    assertTrue(new File(one.properties.getString("thumb")).exists());

    p.play(one, false, false);
    // Kept so that, after the player moves on, the test can check it built a new control instead
    // of reusing this one.
    PlaybackControl first = p.control();
    p.until("frames on the panorama", () -> p.frames() > 3);
    assertTrue(p.alpha("titleOverlay") > 0);
    // A volume above 0.1 shows the audio has risen from its start during the fade.
    p.until("audio fading in", () -> p.volume() > 0.1f);

    // Nothing is pressed here, so reaching two proves the player advances by itself when one ends.
    p.until("the next video", () -> p.current() == two);
    assertNotEquals(first, p.control());
    p.until("its frames", () -> p.frames() > 3);
  }

  @Test
  public void introPlaysFirstThenTheHeldVideo() throws Exception {
    p = new Playback();
    VideoEntry one = p.scan(p.movies("one.mp4")).get(0);

    p.play(one, true, false);
    // Right after play with the second argument true, the current entry is a bundled resource
    // rather than the held file.
    assertEquals(Uri.parse("android.resource://com.landevia.preview.jackwhite/2131034113"),
        p.current().uri);
    p.until("intro frames", () -> p.frames() > 3);
    // A delta of 0 makes this an exact check that the title overlay stays fully transparent during
    // the intro.
    assertEquals(0, p.alpha("titleOverlay"), 0);

    p.until("the held video", () -> p.current() == one);
    p.until("its title", () -> p.alpha("titleOverlay") > 0);
  }

  @Test
  public void tapPausesLeansSkipAndLookingDownStops() throws Exception {
    p = new Playback();
    List<VideoEntry> videos = p.scan(p.movies("one.mp4", "two.mp4"));
    VideoEntry one = videos.get(0), two = videos.get(1);
    p.play(one, false, true);
    p.until("playing", () -> p.frames() > 0);

    p.player.onTouch();
    assertFalse(p.control().isPlaying());
    assertEquals(string(R.string.pause), p.toasts().get(p.toasts().size() - 1));
    // Captured in an effectively final local so the later lambda can compare against it.
    int frames = p.frames();
    p.idle(500);
    // An unchanged count after 500 ms of idling shows no frames were drawn while paused.
    assertEquals(frames, p.frames());
    p.player.onTouch();
    p.until("playing again", () -> p.frames() > frames);

    p.player.onLeanRight();
    p.until("the next video", () -> p.current() == two);
    p.player.onLeanLeft();
    p.until("the previous video", () -> p.current() == one);

    // After 700 ms both the control and the current entry must be null, so looking down stops
    // playback rather than pausing it.
    p.player.onLookDown();
    p.idle(700);
    assertNull(p.control());
    assertNull(p.current());
  }

  @Test
  public void pauseAfterTheFileIsReadResumesToItsEnd() throws Exception {
    p = new Playback();
    List<VideoEntry> videos = p.scan(p.movies("one.mp4", "two.mp4"));
    VideoEntry one = videos.get(0), two = videos.get(1);
    p.play(one, false, false);
    // by then the reader has read the whole file and waits for the video thread
    p.until("most of its 25 frames", () -> p.frames() > 20);

    // A pause and resume after the reader has finished must not stall the player; it still has to
    // reach the end and move to two.
    p.player.onTouch();
    p.idle(300);
    p.player.onTouch();
    p.until("the next video", () -> p.current() == two);
  }

  @Test
  public void unplayableFileOrDroppedFramesShowAnErrorAndAreSkipped() throws Exception {
    p = new Playback();
    List<VideoEntry> videos = p.scan(p.movies("one.mp4", "two.mp4"));
    VideoEntry one = videos.get(0), two = videos.get(1);
    File junk = new File(p.movies(), "junk.mp4");
    // The zero-filled file is not a readable video, which drives the codec error path.
    Files.write(junk.toPath(), new byte[4096]);
    // Taken from the library directly because junk is written after the scan and is not in the
    // scanned list.
    VideoEntry bad = p.app.library.getVideo(Uri.fromFile(junk));

    p.play(bad, false, false);
    p.until("the error", () -> p.toasts().contains(string(R.string.error_video_codec)));
    // failedVideos is read by reflection, so renaming that field in the player breaks this check.
    assertTrue(((Set<?>) Playback.get(p.player, "failedVideos")).contains(bad));
    p.player.onLeanRight();
    p.until("the next video", () -> p.current() == one && p.frames() > 0);

    // The dropped-frames toast is asserted without waiting, so the player must show it during this
    // call; moving on to two may come later.
    p.player.onFramesDropped(p.control());
    assertTrue(p.toasts().contains(string(R.string.dropping_frames)));
    p.until("the one after", () -> p.current() == two && p.frames() > 0);
  }

  @Test
  public void eac3TrackPlaysThroughTheVendorDecoderWithTheAtmosBadge() throws Exception {
    p = new Playback();
    VideoEntry atmos = p.scan(p.movies("atmos.mp4")).get(0);

    p.play(atmos, false, false);
    p.until("frames", () -> p.frames() > 3);
    assertTrue(p.control().isAtmos());
    assertTrue(p.alpha("atmosOverlay") > 0);
    PlaybackControl control = p.control();
    // atmos is the only scanned file, so waiting for any other control, possibly null, checks the
    // EAC3 file plays to its end.
    p.until("its end", () -> p.control() != control);
  }
}
