/*
 * Decodes video to a Surface through the inherited codec and holds at most one decoded output
 * buffer at a time. isReady pulls output on demand and reports whether a frame is held. dropFrame
 * releases that frame to the surface, tells the player's listener and fetches the next one. Frames
 * with a negative presentation time are discarded as they arrive. lastTimestampUs follows the held
 * frame, or moves one frame interval at a time.
 */
package com.landevia.media;

import android.media.MediaFormat;
import android.view.Surface;

import com.landevia.app.AppInfo;

import java.io.IOException;

final class VideoDecoderSource extends CodecDecoder implements VideoTrack
{
  private long              frameIntervalUs;
  private MediaPlayer       owner;

  VideoDecoderSource(MediaPlayer owner, MediaFormat format, String mime, float frameRate, Surface surface)
    throws IOException
  {
    super(owner, format, mime);
    this.owner = owner;
    this.codec.configure(format, surface, null, 0);
    this.codec.start();
    // At 25 fps this gives 40000 microseconds per frame.
    this.frameIntervalUs = (long)(1000000.0f / frameRate);
  }

  @Override
  public synchronized boolean isReady()
  {
    if (!this.endOfStream && !this.released)
    {
      if (this.outputIndex < 0)
      {
        drainOutput();
      }
      // True only while a decoded buffer is held and ready to render.
      return (this.outputIndex >= 0);
    }
    return false;
  }


  @Override
  synchronized void drainOutput()
  {
    if (this.outputIndex < 0 && !this.released)
    {
      super.drainOutput();
      if (this.outputIndex >= 0)
      {
        // Frames before time zero are released without rendering, so they never become the held
        // frame.
        if (this.bufferInfo.presentationTimeUs < 0)
        {
          AppInfo.logger.log("skipping video with negative pts %d, outputIndex=%d", this.bufferInfo.presentationTimeUs, this.outputIndex);
          this.codec.releaseOutputBuffer(this.outputIndex, false);
          this.outputIndex = -1;
        }
        else
        {
          this.lastTimestampUs = this.bufferInfo.presentationTimeUs;
        }
      }
    }
  }

  @Override
  public long getFrameDurationUs()
  {
    return this.frameIntervalUs;
  }

  @Override
  public synchronized void dropFrame()
  {
    if (!this.released)
    {
      if (this.outputIndex < 0)
      {
        throw new RuntimeException("invalid video frame: " + this.outputIndex);
      }
      // Passing true makes the codec send the frame to the surface before the buffer goes back.
      this.codec.releaseOutputBuffer(this.outputIndex, true);
      this.owner.listener.onFrameRendered(this.owner);
      this.outputIndex = -1;
      // Advances by a nominal frame, so the timestamp moves on even before the next frame is
      // decoded.
      this.lastTimestampUs += this.frameIntervalUs;
      drainOutput();
    }
  }
}
