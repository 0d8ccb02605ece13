/*
 * Runs one playback session, from opening the source to closing it. It opens a MediaReader, gets
 * surfaces from the listener and creates a renderer for each chosen track. It then seeks to the
 * start position, prebuffers, starts AudioThread and VideoThread, and pumps each packet from the
 * reader into the renderer for its track. A read timeout with too little buffered pauses playback
 * until getRate reaches 100 again, and end of file signals end of input to every renderer.
 * Listener callbacks are posted through Main.post as small task objects. Waits use this object's
 * monitor, so wakeUp cuts them short.
 */
package com.landevia.media;

import android.media.MediaFormat;
import android.view.Surface;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.preview.jackwhite.R;

import java.io.IOException;

final class ReaderThread extends Thread
{
	final MediaPlayer player;
	/**
	 * Set under this monitor once the seek has finished; PlaybackStartTask checks it under the
	 * same lock.
	 */
	boolean prepared;

	ReaderThread(MediaPlayer player)
	{
		this.player = player;
	}

    public final synchronized void wakeUp()
	{
		notify();
	}

	@Override
	public final void run()
	{
		TrackRenderer renderers[];

		AppInfo.logger.log("ReaderThread");

		try
		{
			try
			{
				AppInfo.logger.log("<<==========================START MediaDecoder6 ===============================>>");

				if (this.player.source.isComplete() == false)
				{
					// If the seek has not finished within 500 ms, onPrepared is reported at that
					// point.
					Main.postDelayed(new PlaybackStartTask(this), 500L);
				}

				this.player.reader = new MediaReader(player.context, this.player.source);

				try
				{
					this.player.duration = this.player.reader.duration;

					// Early returns still release the reader and close the source in the finally
					// blocks, but post no error.
					if (this.player.stopped)
						return;

					Surface[] surfaces = player.listener.createSurfaces(this.player, this.player.reader);
					if (surfaces == null)
						return;

					int trackCount = this.player.reader.ntracks;

					boolean atmosOn = this.player.context.getResources().getString(R.string.atmos).equals("true");

                    // check tracks for atmos audio
                    if(atmosOn)
                    {
                        for (int track = 0; track < trackCount; track++) {
                            MediaTrack readerTrack = this.player.reader.tracks[track];
                            String mime = readerTrack.getMimeType();

                            AppInfo.logger.log("MIME=%s", mime);

                            // Either MIME turns on atmos, which skips every AAC track below; only
                            // an audio/ec3a track then gets a decoder.
                            if (mime.equals("audio/ec-3") || mime.equals("audio/ec3a")) {
                                this.player.atmos = true;
                            }
                        }
                    }

					if (this.player.atmos) {
                        AppInfo.logger.log("*********** ATMOS ****************");
                    }

					// setup renderers
					this.player.renderers = new TrackRenderer[trackCount];
					// renderers is indexed by reader track number, so a packet's track picks its
					// renderer. audioSources and videoTracks are packed from index 0.
					this.player.audioSources = new AudioSource[trackCount];
					this.player.videoTracks = new VideoTrack[trackCount];
					MediaFormat audioFormat = null;

					for (int track = 0; track < trackCount; track++)
					{
						MediaTrack readerTrack = this.player.reader.tracks[track];
						String mime = readerTrack.getMimeType();

						// Video tracks beyond the number of surfaces get no renderer and stay out
						// of the mask.
						if (mime.startsWith("video/") && this.player.videoTrackCount < surfaces.length)
						{
							MediaFormat videoFormat = readerTrack.getMediaFormat();
							float frameRate = (float)readerTrack.fps;
							VideoDecoderSource decoder = new VideoDecoderSource(player, videoFormat, mime, frameRate,
									surfaces[this.player.videoTrackCount]);
							this.player.renderers[track] = this.player.videoTracks[this.player.videoTrackCount] = decoder;
							this.player.videoTrackCount++;
							// Bit per active track; the track mask tells readPacket which tracks
							// to return.
							this.player.trackMask |= (1 << track);
						}
						else if (mime.startsWith("audio/mp4a") && !this.player.atmos)
						{
							MediaFormat format = readerTrack.getMediaFormat();

							int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
							int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
							// The first AAC track fixes the output sample rate. A later track at
							// another rate, for example 44100 after 48000, is skipped.
							if (audioFormat == null)
							{
								this.player.sampleRate = sampleRate;
								audioFormat = format;
							}
							else if (sampleRate != this.player.sampleRate)
							{
								continue;
							}

							PcmAudioDecoder decoder = new PcmAudioDecoder(this.player, format, mime, channelCount);
							this.player.renderers[track] = this.player.audioSources[this.player.audioSourceCount] = decoder;
							// The summed channel count sizes AudioThread's buffer.
							this.player.audioChannelCount += channelCount;
							this.player.audioSourceCount++;
							this.player.trackMask |= (1 << track);
						}
						else if (mime.equals("audio/ec3a") && this.player.atmos && audioFormat == null)
						{
							// Only the first audio/ec3a track is used, and it is counted as two
							// channels.
							MediaFormat format = readerTrack.getMediaFormat();
							audioFormat = format;
							this.player.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
							DolbyAudioDecoder decoder = new DolbyAudioDecoder(this.player, format);
							this.player.renderers[track] = this.player.audioSources[this.player.audioSourceCount] = decoder;
							this.player.audioChannelCount += 2;
							this.player.audioSourceCount++;
							this.player.trackMask |= (1 << track);
						}
					}

					// Fewer video tracks than surfaces is an error, reported through ErrorNotifier
					// below.
					if (this.player.videoTrackCount != surfaces.length) {
                        throw new IOException("missing video tracks, got " + this.player.videoTrackCount +
								", expected " + surfaces.length);
                    }

					AppInfo.logger.log("video tracks=%d", this.player.videoTrackCount);

					if (this.player.audioSourceCount != 0) {
                        AppInfo.logger.log("audio tracks=%d, channels=%d, rate=%d",
								this.player.audioSourceCount, this.player.audioChannelCount, this.player.sampleRate);
                    }
					if (this.player.atmos) {
                        AppInfo.logger.info("dolby atmos enabled");
                    }

					this.player.reader.seek(this.player.startPosition);

					synchronized (this) {
                        this.prepared = true;
                    }

					// prebuffer before starting playback
					if (this.player.source.isComplete() == false)
					{
						while (true)
						{
							if (this.player.stopped)
								return;
							double buffered = this.player.source.getRate(true /*seeking*/, this.player.reader.bitrate);
							// Waits until getRate reports at least 100, reporting progress
							// every 200 ms.
							if (buffered >= 100.0)
								break;
							Main.post(new BufferReportTask(this, buffered));
							synchronized (this) {
                                wait(200L);
                            }
						}
					}

					// ready
					this.player.timeSource = new AudioThread(this.player);
					// The AudioThread is created even without audio. Its run then returns at once,
					// but its clock still runs from system time once VideoThread calls setPlaying.
					this.player.timeSource.setDaemon(true);
					this.player.timeSource.start();

					this.player.videoThread = new VideoThread(this.player);
					this.player.videoThread.setDaemon(true);
					this.player.videoThread.start();

					synchronized (player) {
                        Main.post(new PreparedNotifier(this));
                    }

					AppInfo.logger.log("ready");

					renderers = this.player.renderers;

					// render frames
					try
					{
						MediaPacket p = new MediaPacket(this.player.reader.maxsize);
						boolean completeNotified = false;

						while (!this.player.stopped)
						{
							// onComplete is posted at most once, the first time the source reports
							// complete.
							if (completeNotified == false && this.player.source.isComplete()) {
                                completeNotified = true;
                                Main.post(new CompleteNotifier(this));
                            }

							// Packets are read only while the playing flag is set.
							if (!this.player.playing)
							{
								// wait until the player is in playback state
								synchronized (this) {
                                    wait(1000);
                                }
								continue;
							}

							// 0 is a timeout, -1 is end of file, any other negative value is an
							// error, and otherwise p holds a packet.
							int ret = this.player.reader.readPacket(p, this.player.trackMask);
							if (ret == 0)
							{
								AppInfo.logger.log("read timeout");

								double buffered = this.player.source.getRate(false /*seeking*/, this.player.reader.bitrate);
								// A timeout with enough buffered just retries the read. Otherwise
								// playback pauses, and the listener gets BufferingStartTask
								// followed by one BufferingUpdateTask per 200 ms round.
								if (buffered < 100.0)
								{
									this.player.setPlaying(false);

									Main.post(new BufferingStartTask(this, buffered));

									while (true)
									{
										if (this.player.stopped)
											return;
										// If the playing flag has been set again elsewhere, the
										// wait ends without checking getRate.
										if (!this.player.playing)
										{
											buffered = this.player.source.getRate(false /*seeking*/, this.player.reader.bitrate);
											if (buffered >= 100.0)
											{
												this.player.setPlaying(true);
												break;
											}
											Main.post(new BufferingUpdateTask(this, buffered));

											synchronized (this)
											{
												wait(200L);
											}
										}
										else
										{
											break;
										}
									}
									// Posted whichever way the wait ended.
									Main.post(new ResumeNotifier(this));
								}
								continue;
							}
							// Retries each renderer's end-of-input signal until a codec input
							// buffer is free or the player stops. The read loop then ends, and the
							// join below waits for VideoThread.
							if (ret == -1)
							{
								// EOF, signal end of input to each decoder
								for (TrackRenderer renderer : renderers)
								{
									if (renderer != null)
									{
										while (true)
										{
											if (renderer.signalEndOfInput())
												break;
											if (this.player.stopped)
												break;
											synchronized (this)
											{
												MediaPlayer.waitMillis(this, 1000L);
											}
										}
									}
								}
								break;
							}
							if (ret < 0) {
                                throw new IOException("read failed: " + ret);
                            }

							// copy to decoder
							long ptsUs = (long)(p.pts * 1e6);

							// Packets are expected only from tracks in trackMask, each of which
							// has a renderer here.
							TrackRenderer dst = renderers[p.track];
							// Retries, with waitMillis between tries, until the renderer accepts
							// the packet; a refused CodecDecoder.queueInput drains output
							// meanwhile.
							while (!this.player.stopped && !dst.queueInput(p.buf, ptsUs))
							{
								synchronized (this)
								{
									MediaPlayer.waitMillis(this, 1000L);
								}
							}
						}
					}
					finally
					{
						// Both threads run until the player stops, or for VideoThread until a
						// track ends, so these joins block until then. They finish before the
						// decoders are released below.
						this.player.videoThread.wakeUp();
						this.player.videoThread.join();
						this.player.timeSource.wakeUp();
						this.player.timeSource.join();
					}
				}
				finally
				{
					// Runs on every exit path, releasing the reader and every renderer created.
					this.player.reader.release();
					if (this.player.renderers != null)
					{
						for (TrackRenderer renderer : this.player.renderers)
						{
							if (renderer != null) {
                                renderer.release();
                            }
						}
					}
				}
			}
			catch (Throwable exc)
			{
				// Any failure is logged and reported through onError; the outer finally still
				// closes the source.
				AppInfo.logger.logError(exc);
				Main.post(new ErrorNotifier(this));
			}
		}
		finally
		{
			AppInfo.logger.log("<<==========================END===============================>>");
			this.player.source.close();
		}
	}
}
