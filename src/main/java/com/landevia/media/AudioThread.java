/*
 * Plays the mixed PCM of all audio sources through one stereo 16-bit AudioTrack, and also serves
 * as the playback clock for the video thread. run waits while the track is paused. Once every
 * source can supply 1024 bytes per channel, it fills a buffer, hands it to the listener's
 * onAudioSamples, then writes 2048 bytes with blocking writes. setPlaying starts or pauses the
 * track and re-anchors the clock. getPlaybackTimeUs derives the current time from the frames
 * written plus the system time elapsed since the last anchor.
 */
package com.landevia.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.landevia.app.AppInfo;

final class AudioThread extends Thread
{
	private MediaPlayer player;
	private AudioTrack audioTrack;
	// Written by this thread and read by the video thread through getPlaybackTimeUs.
	private volatile long lastClockUs;
	private volatile long startPtsUs;
	private long latencyUs;
	private long writtenFrames;

	AudioThread(MediaPlayer player)
	{
		this.player = player;

		if (player.audioSourceCount > 0)
		{
			// Output latency subtracted from the clock: 0.2 s over Bluetooth A2DP and 0.1 s
			// otherwise, giving latencyUs of -200000 or -100000.
			double a2dpLatencySec = (player.bluetoothA2dp ? 0.2f : 0.1f);

            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			int bufferSize = AudioTrack.getMinBufferSize(player.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 2;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, player.sampleRate,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize, AudioTrack.MODE_STREAM);
			// output latency offset
			latencyUs = -(long)(a2dpLatencySec * 1000000);
		}
	}

    public final synchronized void wakeUp()
	{
		notify();
	}

	final synchronized void setPlaying(boolean playing)
	{
		if (playing)
		{
			// Anchors the clock so getPlaybackTimeUs returns the duration of written audio plus
			// the time elapsed since now. At 48000 Hz with 48000 frames written, lastClockUs is
			// 1000000 minus the current microseconds, so 0.5 s later the clock reads 1500000 plus
			// startPtsUs and latencyUs.
			this.lastClockUs = -System.nanoTime() / 1000L;
			if (audioTrack != null) {
                this.lastClockUs += writtenFrames * 1000000L / player.sampleRate;
                audioTrack.play();
            }
		}
		else
		{
			if (audioTrack != null)
				audioTrack.pause();
		}
		wakeUp();
	}

	final long getPlaybackTimeUs()
	{
		long nowUs = latencyUs + startPtsUs;
		// Zero means the clock was never anchored, so only the start position and latency are
		// returned.
		if (this.lastClockUs != 0)
			nowUs += this.lastClockUs + System.nanoTime() / 1000L;
		return nowUs;
	}

	@Override
	public final void run()
	{
		AppInfo.logger.log("AudioThread");

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		byte []buffer;
		if (player.audioSourceCount == 0)
			return;
		// Room for 512 frames per channel at 16 bits across all sinks, e.g. 2 channels give 2048
		// bytes, and at least the 2048-byte stereo mix that is written out (a mono track reads 1024).
		buffer = new byte[Math.max(player.audioChannelCount << 10, 2048)];

		int writeOffset = 0;
		int bufferAvail = 0;
		int hangCount = 0;
		try
		{
			while (!player.stopped)
			{
				boolean isPlaying = audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
				if (isPlaying == false)
				{
					synchronized (this)
					{
						wait(10);
					}
					continue;
				}

				// fill the audio buffer completely before writing
				if (bufferAvail == 0)
				{
					int producerNotReady = player.audioSourceCount;
					// Counts down over the sources. It ends at -1 only when every source has
					// capacity; otherwise it stops at the index of the first short source it
					// finds.
					while (producerNotReady-- > 0 && 
                            player.audioSources[producerNotReady].hasCapacityFor(player.audioSources[producerNotReady].getChannelCount() * 1024))
					{}
					if (producerNotReady < 0)
					{
						// The first fill fixes the clock origin at source 0's position.
						if (writtenFrames == 0)
							startPtsUs = player.audioSources[0].getPositionUs();
						int count = 0;
						for (int track = 0; track < player.audioSourceCount; track++)
							count += player.audioSources[track].read(buffer, count,
									player.audioSources[track].getChannelCount() * 1024);
						player.listener.onAudioSamples(player, buffer, player.audioSourceCount, player.audioChannelCount, 1024, player.noWiredHeadset);
						writeOffset = 0;
						bufferAvail = 2048;
					}
				}

				if (bufferAvail > 0)
				{
					// A head position equal to all frames written means the track has played
					// everything given to it and is starving.
					if (audioTrack.getPlaybackHeadPosition() == writtenFrames)
					{
						AppInfo.logger.log("dropping audio frames");
						if (this.writtenFrames > 0)
						{
							// After more than five starved writes, the player is asked to drop
							// frames.
							if (hangCount++ > 5)
								player.dropFrames("audio");
						}
						// audio clock not moving, use system clock
						lastClockUs = writtenFrames * 1000000L / player.sampleRate - System.nanoTime() / 1000L;
					}

					// blocking write
					int written = audioTrack.write(buffer, writeOffset, bufferAvail);
					if (written > 0)
					{
						writeOffset += written;
						bufferAvail -= written;
						// Four bytes per stereo 16-bit frame.
						writtenFrames += written / 4;
						continue;
					}
				}

				synchronized (this)
				{
					wait(1);
				}
			}

			AppInfo.logger.log("AudioThread done");
		}
		catch (Throwable t)
		{
			AppInfo.logger.logError(t);
		}
		finally
		{
			synchronized (this)
			{
				try
				{
					audioTrack.stop();
					audioTrack.release();
				}
				catch (Throwable t)
				{
					AppInfo.logger.logError(t);
				}

				audioTrack = null;
			}
		}
	}
}
