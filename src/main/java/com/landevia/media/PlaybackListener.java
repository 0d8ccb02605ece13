package com.landevia.media;

import android.view.Surface;

/** The playback events listener and resource provider. */
public interface PlaybackListener {

  void onPrepared(PlaybackControl mc);

  /**
   * Called after seek completion.
   * @param mc The current movie controller.
   * @param exact Whether it was an exact seek.
   * @param position The new position, in seconds.
   */
  void onSeeked(PlaybackControl mc, boolean exact, double position);

  /** Renders block of PCM audio data. */
  void onAudioSamples(PlaybackControl mc, byte[] data, int sz, int offset, int delay, boolean key);

  float[] getVolumes();

  /** Creates the output surfaces. */
  Surface[] createSurfaces(PlaybackControl mc, MediaReader reader);

  void onPause(PlaybackControl mc);

  void onResume(PlaybackControl mc);

  void onError(PlaybackControl mc);

  void onEnd(PlaybackControl mc);

  void onFramesDropped(PlaybackControl mc);

  void onStop(PlaybackControl mc);

  void onRelease(PlaybackControl mc);
}
