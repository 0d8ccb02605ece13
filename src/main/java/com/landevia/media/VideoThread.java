/*
 * Paces video frames against AudioThread's clock. While every video track is ready, it starts or
 * pauses that clock to match the playing flag. It waits half the lead when track 0 is ahead, and
 * otherwise calls dropFrame on every track. When a track ends, it posts VideoEndNotifier and
 * stops. run holds this monitor throughout, so its waits release it and wakeUp can end them.
 */
package com.landevia.media;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;

/**
 * Runs timer to manage video sync with audio and render of video frames
 *
 */
final class VideoThread extends Thread
{
	final MediaPlayer player;

	VideoThread(MediaPlayer player)
	{
		this.player = player;
	}

    final synchronized void wakeUp()
	{
		// The reader's join waits on this same monitor, so all waiters are woken.
		notifyAll();
	}

	/**
	 * Starts true so the first pass that is both ready and playing starts the clock.
	 */
	private boolean clockPaused = true;

	@Override
	public final synchronized void run()
	{
		AppInfo.logger.log("VideoThread");

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

		int hangCount = 0;
		try
		{
			loop: while (!this.player.stopped)
			{
				int track = this.player.videoTrackCount;
				boolean allReady = true;
				while (track-- > 0)
				{
					if (!this.player.videoTracks[track].isReady())
					{
						allReady = false;
						break;
					}
				}
				
				if (allReady)
				{
					if (this.player.playing)
					{
						if (clockPaused)
						{
							// resume clock
							clockPaused = false;
							this.player.timeSource.setPlaying(true);
							continue loop;
						}
					}
					else 
					{
						if (!clockPaused)
						{
							// pause clock
							clockPaused = true;
							this.player.timeSource.setPlaying(false);
						}
						// Paused: sleeps until woken through wakeUp.
						wait();
						continue loop;
					}
				}

				long ptsUs = this.player.videoTracks[0].getPositionUs();
				if (ptsUs != Long.MIN_VALUE && allReady)
				{
					// sync with timestamp
					long deltaUs = ptsUs - this.player.timeSource.getPlaybackTimeUs();
					// With a frame duration of 33333, the threshold is 16666; a lead of 40000
					// passes 20000 to waitMillis and then checks again.
					if (deltaUs > this.player.videoTracks[0].getFrameDurationUs()/2)
					{
						// too far in future, wait for half the distance
						deltaUs = deltaUs / 2;

						MediaPlayer.waitMillis(this, deltaUs);

						continue;
					}

					track = this.player.videoTrackCount;
					while (track-- > 0)
						this.player.videoTracks[track].dropFrame();
					// More than 100 consecutive frames over half a frame late make the player drop
					// frames; an on-time frame resets the count.
					if (deltaUs < -this.player.videoTracks[0].getFrameDurationUs()/2)
					{
						// behind audio timeline
						if (hangCount++ > 100)
						{
							this.player.dropFrames("video");
						}
					}
					else 
					{
                        hangCount = 0;
                    }
					continue;
				}

				track = this.player.videoTrackCount;
				boolean ended = false;
				while (track-- > 0)
				{
					if (this.player.videoTracks[track].isEnded())
					{
						ended = true;
						break;
					}
				}
				if (ended)
				{
					Main.post(new VideoEndNotifier(this));
					break;
				}

				MediaPlayer.waitMillis(this, 1000L);
			}

			AppInfo.logger.log("videoThread done");
		}
		catch (Throwable t)
		{
			AppInfo.logger.logError(t);
		}
	}
}
