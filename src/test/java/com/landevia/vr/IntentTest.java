package com.landevia.vr;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LandeViaApp started by an intent whose data is a video file, past the expiry check. */
@RunWith(RobolectricTestRunner.class)
public class IntentTest {
  static Intent view() throws Exception {
    File dir = new File(Environment.getExternalStorageDirectory(), "Download");
    dir.mkdirs();
    File clip = new File(dir, "clip.mp4");
    // The Download folder outlives a test and view() runs once per test, so an earlier clip is
    // replaced.
    Files.copy(new File(LibraryTest.VIDEOS, "one.mp4").toPath(), clip.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    return new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip));
  }

  /** The start, then what it does past the expiry check for an intent's video. */
  static List<String> play(Intent intent, int plays) throws Exception {
    LandeViaApp app = LibraryTest.start(intent);
    app.playIntent(intent, app.library.getVideo(intent.getData()));
    List<String> seen = new ArrayList<>();
    File files = app.activity.getFilesDir();
    try {
      // The player is stopped even when the wait fails.
      LibraryTest.await(() -> played(files, seen) >= plays);
    } finally {
      app.videoPlayer.stop();
    }
    // Only the first plays are returned, because more may have been recorded by the time the count
    // was reached.
    return seen.subList(0, plays);
  }

  /** The "play" events recorded so far (name and title), whether still kept or waiting to upload. */
  static int played(File files, List<String> seen) {
    seen.clear();
    for (String name : new String[] {"events.upload", "events"}) {
      // A missing file, or an unreadable line, ends the reading of that file. Entries already
      // added are kept.
      try {
        for (String line : Files.readAllLines(new File(files, name).toPath())) {
          JSONObject event = new JSONObject(line);
          if ("play".equals(event.getString("event")))
            seen.add(event.getString("name") + " " + event.opt("title"));
        }
      } catch (Exception e) {
        // not written yet
      }
    }
    return seen.size();
  }

  @Test
  public void playsTheIntroThenTheVideoWithTheGivenTitleThenLoops() throws Exception {
    Intent intent = view().putExtra("title", "Hello");
    // The title extra names only the first play of the clip, and the loop plays it with no title.
    assertEquals(List.of("2131034113 null", "clip.mp4 Hello", "clip.mp4 null"), play(intent, 3));
  }

  @Test
  public void noIntroAndNoLoopingPlaysTheFileTitledThenTheNextOne() throws Exception {
    Intent intent = view().putExtra("intro", false).putExtra("looping", false);
    // With no title extra, the clip shows the title taken from the file itself.
    assertEquals(List.of("clip.mp4 One", "clip.mp4 One"), play(intent, 2));
  }
}
