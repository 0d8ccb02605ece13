package com.landevia.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A movie player that decodes media data on background threads.
 */
public class MediaPlayer implements PlaybackControl {
  /** The bitmask of active tracks. */
  int trackMask;

  /** The playback event listener. */
  final PlaybackListener listener;

  /** The underlying data source. */
  final MediaSource source;

  /** The application context. */
  final Context context;

  /** The underlying media reader. */
  MediaReader reader;

  /** Whether no wired headset is attached. */
  boolean noWiredHeadset;

  /** Whether the audio sink is attached via Bluetooth. */
  boolean bluetoothA2dp;

  VideoTrack[] videoTracks;

  AudioSource[] audioSources;
  int audioSourceCount;
  int audioChannelCount;

  /** The IO thread that loads and decodes the movie. */
  private ReaderThread worker;

  /** The audio thread that renders movie sound. */
  AudioThread timeSource;

  TrackRenderer[] renderers;
  VideoThread videoThread;
  int videoTrackCount;
  double startPosition;

  /** The overall duration in seconds. */
  double duration;

  int sampleRate;

  boolean playing;

  boolean atmos;

  boolean prepared;

  boolean stopped;

  private AudioManager audioManager;

  private boolean dropWarned;

    /** Returns whether playback is ready to use. */
  @Override
  public final boolean isReady() {
    // Ready only once both the time source and the video thread exist.
    return timeSource != null && videoThread != null;
  }

   /** Returns whether the video has Atmos audio. */
  @Override
  public final boolean isAtmos() {
    return atmos;
  }

   /** Returns the current playback position in seconds from the beginning of the movie. */
  @Override
  public final double getPositionSeconds() {
    // Time is kept in microseconds, so 1500000 µs becomes 1.5 s.
    return timeSource != null ? timeSource.getPlaybackTimeUs() / 1e6 : 0;
  }

  /** Returns the movie duration in seconds. */
  @Override
  public final double getDuration() {
    return duration;
  }

  /** Returns the media data source. */
  @Override
  public final MediaSource getSource() {
    return source;
  }

  /**
   * Creates a thumbnail for the specified data source. The returned bitmap is scaled down to a
   * width of no more than 320px.
   */
  public static Bitmap createThumbnail(Context context, Uri uri) {
    try {
      MediaMetadataRetriever m = new MediaMetadataRetriever();

      try {
        m.setDataSource(context, uri);
        int w = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        String s = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        double duration = Integer.valueOf(s) / 1e3f;
        s = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

        // For a jaunt-tagged album, layout is the integer after "layout=" up to the next newline.
        // Otherwise a 2:1 frame gives 1, a square frame gives 4, and anything else gives -1. A
        // non-numeric value throws and falls back to the grey image.
        int layout =
            s != null && s.contains("version=jaunt")
                ? s.indexOf("layout=") < 0
                      ? -1
                      : Integer.valueOf(
                          s.substring(
                              s.indexOf("layout=") + 7,
                              s.indexOf("\n", s.indexOf("layout=") + 7) < 0
                                  ? s.length()
                                  : s.indexOf("\n", s.indexOf("layout=") + 7)))
                : w == (h << 1) ? 1 : w == h ? 4 : -1;
        // The sample frame is taken at one quarter of the duration, in microseconds.
        Bitmap b = m.getFrameAtTime((long) (1e6 * duration / 4));

        if (b != null && !isBlank(b)) { // skip missing or black frames
          switch (layout) {
            case 1:
              h = b.getHeight() / 2;
              // Each crop keeps a 4:3 shape, so a height of 480 gives a width of 640.
              w = h * 320 / 240;
              b = Bitmap.createBitmap(b,
                                      (b.getWidth() - w) / 2,
                                      (b.getHeight() - h) / 2,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            case 2:
              h = b.getHeight() / 3;
              w = h * 320 / 240;
              b = Bitmap.createBitmap(b,
                                      (b.getWidth() - w) / 2,
                                      0,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            case 3:
              h = b.getHeight() / 2;
              w = h * 320 / 240;
              b = Bitmap.createBitmap(b,
                                      (b.getWidth() - w - b.getHeight() / 4) / 2,
                                      0,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            case 4:
              h = b.getHeight() / 4;
              w = h * 320 / 240;
              b =  Bitmap.createBitmap(b,
                                       (b.getWidth() - w) / 2,
                                       (b.getHeight() / 2 - h) / 2,
                                       w,
                                       h,
                                       null,
                                       false);
              break;
            case 5:
            case 110:
              h = b.getHeight() / 2;
              w = h * 320 / 240;
              b = Bitmap.createBitmap(b,
                                      (b.getWidth() - b.getHeight() / 4) / 2 - w / 2,
                                      (b.getHeight() / 2 - h) / 2,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            case 210:
              h = b.getHeight() / 2;
              // The crop is half of 4:3 wide and is then stretched back to double width at 240 px
              // high.
              w = h * 320 / 240 / 2;
              b = Bitmap.createBitmap(
                  b, (b.getWidth() / 2 - w) / 2, (b.getHeight() - h) / 2, w, h, null, false);
              b = Bitmap.createScaledBitmap(b, w << 1, 240, true);
              break;
            case 111:
              h = b.getHeight() / 2;
              w = h * 320 / 240;
              b = Bitmap.createBitmap(b,
                                      b.getWidth() / 2,
                                      0,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            case 112:
              w = b.getWidth() / 2;
              h = w * 240 / 160;
              b = Bitmap.createBitmap(b,
                                      0,
                                      b.getHeight() / 2 - h / 2,
                                      w,
                                      h,
                                      null,
                                      false);
              break;
            default:
              // The default case takes a centred 4:3 crop. A portrait frame keeps its full width.
              h = b.getHeight() < b.getWidth() ? b.getHeight() : b.getWidth() * 240 / 320;
              b = b.getWidth() < b.getHeight()
                      ? Bitmap.createBitmap(b,
                                            (b.getWidth() - b.getWidth()) / 2,
                                            (b.getHeight() - h) / 2,
                                            b.getWidth(),
                                            h,
                                            null,
                                            false)
                      : Bitmap.createBitmap(b,
                                            (b.getWidth() - (w = b.getHeight() * 320 / 240)) / 2,
                                            (b.getHeight() - h) / 2,
                                            w,
                                            h,
                                            null,
                                            false);
          }
          // The image is halved until it is no wider than 640, then scaled to exactly 320x240 if
          // still wider than 320.
          while (b != null && b.getWidth() > 640) {
            b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
          }
          if (b != null && b.getWidth() > 320) {
            b = Bitmap.createScaledBitmap(b, 320, 240, true);
          }
          if (b != null) {
            AppInfo.logger.info("got %dx%d thumbnail for %s", b.getWidth(), b.getHeight(), uri);
            return b;
          }
        }
      } finally {
        m.release();
      }
    } catch (Throwable e) {
      AppInfo.logger.exception(e);
    }
    // Any failure or a blank frame ends here with a flat grey 320x240 placeholder.
    int[] colors = new int[64 * 48];

    for (int i = 0; i < colors.length; i++) {
      colors[i] = 0xFF393939; // the background color
    }
    return Bitmap.createScaledBitmap(Bitmap.createBitmap(colors, 64, 48, Bitmap.Config.ARGB_8888),
        320, 240, true);
  }

  /** Waits on the specified lock for the specified number of microseconds. */
  static final void waitMillis(Object lock, long micros) throws InterruptedException {
    // The argument is in microseconds despite the method name: 2500 µs becomes wait(2 ms, 500000
    // ns).
    lock.wait(micros / 1000, (int) (micros % 1000) * 1000);
  }

  /** Returns whether the middle row of the specified bitmap is totally black. */
  static boolean isBlank(Bitmap b) {
    if (b != null && b.getWidth() != 0 && b.getHeight() != 0) {
      int y = b.getHeight() / 2;

      // Pixel 0 is never tested, and a one-pixel-wide bitmap counts as blank.
      for (int x = b.getWidth() - 1; x > 0; x--) if (b.getPixel(x - 1, y) != Color.BLACK) return false;

      return true;
    }
    return true;
  }

  /**
   * Saves the specified bitmap to the specified file.
   * @return Whether it succeeded.
   */
  public static boolean saveJpeg(Bitmap bitmap, File output) {
    if (bitmap != null && output != null) {
      try {
        FileOutputStream fos = new FileOutputStream(output);

        try {
          if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
            throw new IOException("compression failed");
          }
        } finally {
          fos.close();
        }
        return true;
      } catch (IOException e) {
        AppInfo.logger.exception(e);
      }
    }
    return false;
  }

  /**
   * Constructs a new movie player with the specified data source and listener.
   * @param context The application context.
   * @param source The movie data source.
   * @param listener The associated playback event listener.
   */
  public MediaPlayer(Context context, MediaSource source, PlaybackListener listener) {
    this.context = context;
    this.source = source;
    this.listener = listener;
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // Bluetooth takes priority; noWiredHeadset is only set when neither Bluetooth nor a wired
    // headset is on.
    if (audioManager.isBluetoothA2dpOn()) {
      bluetoothA2dp = true;

    } else if (!audioManager.isWiredHeadsetOn()) {
      noWiredHeadset = true;
    }

    worker = new ReaderThread(this);
    // It is a daemon thread, so it does not keep the process alive.
    worker.setDaemon(true);
    worker.start();

    // A default of -60, in seconds like the seek it is passed to.
    startPosition = -60;
  }

  /**
   * Logs dropped frames, and once playback is past 10 seconds notifies the listener on the
   * main thread, only the first time.
   */
  final synchronized void dropFrames(String what) {
    AppInfo.logger.info("dropping %s frames", what);

    // The warning only fires past 10 s of playback, and only once per player.
    if (!dropWarned && getPositionSeconds() > 10) {
      dropWarned = true;
      AppInfo.logger.warn("dropping %s frames", what);
      Main.post(
          new DropFramesTask(this));
    }
  }

  /**
   * Sets or clears the media playing state.
   * @param playing Whether to play or pause playback.
   * @return Whether the state was changed.
   */
  @Override
  public final boolean setPlaying(boolean playing) {
    synchronized (this) {
      if (this.playing == playing) {
        return false;

      } else if (playing) {
        if (!prepared || reader == null || source == null) {
          return false;

        } else if (source.getRate(false, reader.bitrate) < 1.0) {
          return false;
        }
      }
      this.playing = playing;
    }
    // Threads are woken outside the lock so they can take it to read the new state.
    worker.wakeUp();

    if (timeSource != null) {
      timeSource.wakeUp();
    }

    if (videoThread != null) {
      videoThread.wakeUp();
    }

    return true;
  }

  /**
   * Stops the decoder thread and releases any underlying native resources.
   */
  @Override
  public final void stop() {
    synchronized (this) {
      if (stopped) {
        return;
      }
      this.stopped = true;
      // Wakes any thread waiting on this player's monitor so it sees stopped.
      this.notifyAll();
    }
    worker.wakeUp();
  }

  /** Returns whether playback is playing. */
  @Override
  public final boolean isPlaying() {
    return this.playing;
  }
}
