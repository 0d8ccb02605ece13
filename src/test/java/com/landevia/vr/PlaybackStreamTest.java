/*
 * Streams catalog videos over HTTP into the player's download cache and checks the outcomes. A
 * complete stream fills its file, and a cut-off transfer leaves a partial file with a .rng
 * companion that resumes later. When space runs short, the oldest downloads are freed or the video
 * is skipped. A server ignoring Range still fills the cache, a failing server is not hammered, and
 * a file cut inside its index ends in an error. Each test drives a Playback harness against
 * AppServer or one of two raw-socket servers defined here.
 */
package com.landevia.vr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.AppServer;

/** Remote videos stream from the server stand-in into the resumable download cache. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStreamTest {
  private static final File WWW = new File("stubs/server/www");
  /**
   * Loaded once for the class; read wraps the checked exception so it can serve a static
   * initializer.
   */
  private static final byte[] ONE = read(new File(WWW, "videos/one.mp4"));
  /** Past the moov box and into the samples of one.mp4. */
  private static final int CUT = 2400;

  private Playback p;
  private AppServer server;
  private ServerSocket rangeless;

  @After
  public void tearDown() throws Exception {
    // The harness is finished first, so playback and downloads stop before their servers go away.
    // Closing the rangeless socket makes accept throw, which ends its loop.
    if (p != null) p.finish();
    if (server != null) server.stop();
    if (rangeless != null) rangeless.close();
  }

  private static byte[] read(File f) {
    try {
      return Files.readAllBytes(f.toPath());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static String catalog(int port) {
    // The served catalog names port 8642; the replace points every URL at this test's server.
    return new String(read(new File(WWW, "catalog.json")), StandardCharsets.UTF_8)
        .replace("localhost:8642", "localhost:" + port);
  }

  /** A server that sends the first CUT bytes of the file, then is gone; returns its port. */
  private static int cutOff(byte[] file) throws Exception {
    ServerSocket socket = new ServerSocket(0);
    Thread t = new Thread(() -> {
      // Try-with-resources closes the listening socket along with the first client, so it serves
      // once and frees the port, which AppServer can bind later.
      try (ServerSocket s = socket; Socket c = s.accept()) {
        InputStream in = c.getInputStream();
        // Reads the request up to its blank line. state counts matched bytes of CR LF CR LF, with
        // even states expecting CR and odd ones LF, and any mismatch starts over at 0.
        for (int state = 0; state < 4; ) state = in.read() == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : 0;
        OutputStream out = c.getOutputStream();
        // Content-Length announces the whole file, but only CUT bytes follow before the socket
        // closes, so the client sees a transfer cut short.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + file.length
            + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(file, 0, CUT);
        out.flush();
      } catch (Exception e) {
        // the test sees what arrived
      }
    });
    t.setDaemon(true);
    t.start();
    return socket.getLocalPort();
  }

  /**
   * A server that answers each request with 200 and the file from byte 0 whatever its Range, the
   * first time with only the first {@code first} bytes; with no file, a 404. Returns its port.
   */
  private int rangeless(byte[] file, int first, AtomicInteger requests) throws Exception {
    ServerSocket socket = rangeless = new ServerSocket(0);
    Thread t = new Thread(() -> {
      while (!socket.isClosed()) {
        try (Socket c = socket.accept()) {
          InputStream in = c.getInputStream();
          // The same header scan, but it also stops when read reports the end of the stream.
          for (int state = 0, b; state < 4 && (b = in.read()) >= 0; ) state = b == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : 0;
          OutputStream out = c.getOutputStream();
          // With first = CUT, the first request gets 2400 bytes and each later one the whole file;
          // with no file every body is empty.
          int n = requests.getAndIncrement() == 0 ? first : file == null ? 0 : file.length;
          // The whole ternary is in parentheses, so both the 404 and the 200 headers end with
          // Connection: close and the blank line.
          out.write((file == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n" : "HTTP/1.1 200 OK\r\n"
              + "Content-Type: video/mp4\r\nContent-Length: " + file.length + "\r\n")
              .concat("Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
          if (file != null) out.write(file, 0, n);
          out.flush();
        } catch (Exception e) {
          // closed by tearDown, or the client went away
        }
      }
    });
    t.setDaemon(true);
    t.start();
    return socket.getLocalPort();
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private static String string(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }

  @Test
  public void remoteVideoStreamsAndCompletesItsCache() throws Exception {
    int port = freePort();
    server = AppServer.start(port, WWW);
    p = new Playback();
    p.freeBlocks(1_000_000);
    List<VideoEntry> videos = p.catalog(catalog(port));
    VideoEntry one = videos.get(0), two = videos.get(1);
    assertFalse(one.isDownloaded());

    p.play(one, false, false);
    p.until("frames", () -> p.frames() > 3);
    // While the cache is incomplete the player reads from the network source; after lean-left
    // returns to the same video, it is expected to play from the finished file.
    assertEquals("NetworkMediaSource", p.control().getSource().getClass().getSimpleName());
    p.until("the next video", () -> p.current() == two);
    p.until("the cache of the first", one::isDownloaded);
    assertEquals(100, one.getDownloadProgress(), 0);
    assertArrayEquals(ONE, read(one.getFile()));
    assertFalse(new File(one.getFile() + ".rng").exists());

    p.player.onLeanLeft();
    p.until("the first again", () -> p.current() == one && p.frames() > 0);
    assertEquals("FileMediaSource", p.control().getSource().getClass().getSimpleName());
  }

  @Test
  public void serverGoneMidDownloadKeepsWhatCameAndShowsTheLoading() throws Exception {
    p = new Playback();
    p.freeBlocks(1_000_000);
    VideoEntry one = p.catalog(catalog(cutOff(ONE))).get(0);

    p.play(one, false, false);
    p.until("the loading notice", () -> p.alpha("noticeOverlay") > 0);
    float progress = one.getDownloadProgress();
    // Progress is the share of the file that arrived: 100 × 2400 bytes over the length of one.mp4.
    assertEquals(100f * CUT / ONE.length, progress, 0.01);
    assertTrue(new File(one.getFile() + ".rng").exists());
    p.idle(500);
    // No frame is released and no toast is shown: the player stays on the loading notice instead
    // of failing.
    assertEquals(0, p.frames());
    assertTrue(p.toasts().isEmpty());
  }

  @Test
  public void downloadResumesAfterAStop() throws Exception {
    byte[] marked = ONE.clone();
    marked[15]++; // the ftyp minor version: tells which server the first bytes came from
    int port = cutOff(marked);
    p = new Playback();
    p.freeBlocks(1_000_000);
    List<VideoEntry> videos = p.catalog(catalog(port));
    VideoEntry one = videos.get(0), two = videos.get(1);
    p.play(one, false, false);
    p.until("part of the file", () -> new File(one.getFile() + ".rng").exists());
    p.player.onLookDown();
    p.idle(700);
    p.play(two, false, false); // another video: the first one's download is closed
    p.idle(300);

    // AppServer takes the port the cut-off server freed when it closed.
    server = AppServer.start(port, WWW);
    p.until("the other video", () -> p.current() == two && p.frames() > 0);
    assertFalse(one.isDownloaded());
    p.player.onLookDown();
    p.idle(700);

    p.play(one, false, false);
    p.until("the first video", () -> p.frames() > 3);
    p.until("its cache", one::isDownloaded);
    byte[] cached = read(one.getFile());
    // Byte 15 keeps its marked value, so the first part came from the cut-off server and was not
    // fetched again; from byte 16 on, the cache matches the real file.
    assertEquals(marked[15], cached[15]);
    assertArrayEquals(Arrays.copyOfRange(ONE, 16, ONE.length), Arrays.copyOfRange(cached, 16, cached.length));
  }

  @Test
  public void spaceIsMadeFromTheOldestDownloadsOrTheVideoIsSkipped() throws Exception {
    int port = freePort();
    server = AppServer.start(port, WWW);
    p = new Playback();
    String url = "http://localhost:" + port + "/videos/";
    List<VideoEntry> videos = p.catalog("{\"videos\": [{\"title\": \"A\", \"url\": \"" + url + "one.mp4\"},"
        + "{\"title\": \"B\", \"url\": \"" + url + "two.mp4\"}, {\"title\": \"C\", \"url\": \"" + url + "one.mp4?c\"}]}");
    VideoEntry a = videos.get(0), b = videos.get(1), c = videos.get(2);
    // A and B are written as earlier 10 KiB downloads and touched 5 ms apart, which makes A the
    // older.
    for (VideoEntry earlier : new VideoEntry[] {a, b}) { // downloaded before, A first
      Files.write(earlier.getFile().toPath(), new byte[10240]);
      p.app.library.touchVideo(earlier);
      Thread.sleep(5);
    }

    // 150 << 8 = 38400 blocks of 4 KiB, which is 150 MiB. One block fewer makes room necessary,
    // and deleting A, the oldest, is expected to suffice while B stays.
    p.freeBlocks((150 << 8) - 1); // 4 KiB short of the 100 MB a stream needs plus the margin
    p.play(c, false, false);
    p.until("frames", () -> p.frames() > 0);
    assertFalse(a.getFile().exists());
    assertTrue(b.getFile().exists());

    // With no space left at all, C is expected to end, the not-enough-space toast to appear, and C
    // to be recorded as failed.
    p.freeBlocks(0);
    p.until("the end of C", () -> p.current() != c);
    p.until("the space error", () -> p.toasts().contains(string(R.string.not_enough_space)));
    assertFalse(a.getFile().exists());
    assertFalse(((Set<?>) Playback.get(p.player, "failedVideos")).isEmpty()); // the skipped video
  }

  @Test
  public void aServerThatIgnoresTheRangeStillFillsTheCache() throws Exception {
    p = new Playback();
    p.freeBlocks(1_000_000);
    // The first response stops after CUT bytes, and later ones restart at byte 0 whatever the
    // Range asked for; the cached file must still equal one.mp4 exactly.
    int port = rangeless(ONE, CUT, new AtomicInteger());
    VideoEntry one = p.catalog("{\"videos\": [{\"title\": \"A\", \"url\": \"http://localhost:" + port + "/one.mp4\"}]}").get(0);

    p.play(one, false, false);
    p.until("the cache, once played", one::isDownloaded);
    assertArrayEquals(ONE, read(one.getFile()));
  }

  @Test
  public void aFailingServerIsAskedAgainOnlyAfterAPause() throws Exception {
    AtomicInteger requests = new AtomicInteger();
    p = new Playback();
    // Every response is a 404; within 1.5 s of wall time, at most three requests may arrive.
    int port = rangeless(null, 0, requests);
    VideoEntry one = p.catalog("{\"videos\": [{\"title\": \"A\", \"url\": \"http://localhost:" + port + "/one.mp4\"}]}").get(0);

    p.play(one, false, false);
    Thread.sleep(1500);
    assertTrue(requests + " requests", requests.get() <= 3);
  }

  @Test
  public void aVideoCutShortOfItsIndexFailsInsteadOfWaiting() throws Exception {
    p = new Playback();
    p.freeBlocks(1_000_000);
    // The 1000 bytes end inside the moov box, so the index can never be read; each response sends
    // all 1000 of them.
    byte[] cut = Arrays.copyOf(ONE, 1000); // ends inside the moov box
    int port = rangeless(cut, cut.length, new AtomicInteger());
    VideoEntry one = p.catalog("{\"videos\": [{\"title\": \"A\", \"url\": \"http://localhost:" + port + "/cut.mp4\"}]}").get(0);

    p.play(one, false, false);
    p.until("the error", () -> !p.toasts().isEmpty());
  }
}
