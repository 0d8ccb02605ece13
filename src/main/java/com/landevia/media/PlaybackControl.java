package com.landevia.media;

/** The playback controller. */
public interface PlaybackControl {

  /** Returns whether playback is playing. */
  boolean isPlaying();

  /** Sets whether to play or pause playback. */
  boolean setPlaying(boolean playing);

  /** Returns whether playback is ready to use. */
  boolean isReady();

  /** Returns whether the video has Atmos audio. */
  boolean isAtmos();

  /** Returns the current playback position in seconds from the beginning of the movie. */
  double getPositionSeconds();

  /** Returns the movie duration in seconds. */
  double getDuration();

  /** Returns the media data source. */
  MediaSource getSource();

  /** Stops playback and releases any underlying allocated resources. */
  void stop();
}
