package com.landevia.media;

/** The playback controller. */
public interface PlaybackControl {

  /** Returns whether playback is paused. */
  boolean isPaused();

  /** Sets whether to pause or resume playback. */
  boolean setPaused(boolean enable);

  /** Returns whether playback is ready to use. */
  boolean isReady();

  /** Returns whether playback has reached the end. */
  boolean isEnded();

  /** Returns the current playback position in seconds from the beginning of the movie. */
  double getPositionSeconds();

  /** Returns the movie playback speed. */
  double getSpeed();

  /** Returns the media data source. */
  MediaSource getSource();

  /** Stops playback and releases any underlying allocated resources. */
  void stop();
}
