package com.landevia.media;

import android.view.Surface;

/** The playback events listener and resource provider. */
public interface PlaybackListener {

  void onPrepared(PlaybackControl mc);

  /**
   * Reports buffering progress.
   * @param mc The current movie controller.
   * @param loading Whether the video is still loading, before playback starts.
   * @param percent The buffered part of what is needed, in percent.
   */
  void onBuffering(PlaybackControl mc, boolean loading, double percent);

  /** Renders block of PCM audio data. */
  void onAudioSamples(PlaybackControl mc, byte[] data, int trackCount, int channelCount, int bytesPerChannel, boolean key);

  float[] getEyeOrientation();

  /** Creates the output surfaces. */
  Surface[] createSurfaces(PlaybackControl mc, MediaReader reader);

  void onReady(PlaybackControl mc);

  void onResume(PlaybackControl mc);

  void onComplete(PlaybackControl mc);

  void onFrameRendered(PlaybackControl mc);

  void onFramesDropped(PlaybackControl mc);

  void onFinished(PlaybackControl mc);

  void onError(PlaybackControl mc);
}
