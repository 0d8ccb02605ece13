/*
 * Plays a sequence of library videos inside the VR scene and reacts to player callbacks and head
 * gestures. playWithIntro, playNext and playPrevious all lead into playVideo, which tears down the
 * old player and opens a MediaPlayer with this object as its listener. createSurfaces builds the
 * panorama node the video is drawn into, onReady starts playback and the overlays, and onFinished
 * moves on to the held video, a loop of the current one or the next entry. onOffset, called with
 * head angles, drives the volume and overlay fades, telemetry at most once per second and
 * overheating checks. Skip gestures and errors set gestureTime and post delayed tasks that check
 * the player again before advancing.
 */
package com.landevia.vr;

import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.landevia.app.AppInfo;
import com.landevia.app.EventTracker;
import com.landevia.app.Main;
import com.landevia.app.RemoteConfig;
import com.landevia.app.UploadManager;
import com.landevia.json.JsonObject;
import com.landevia.json.Utils;
import com.landevia.media.MediaPlayer;
import com.landevia.media.MediaReader;
import com.landevia.media.MediaSource;
import com.landevia.media.PlaybackControl;
import com.landevia.media.PlaybackListener;
import com.landevia.preview.jackwhite.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class VideoPlayer extends Scene implements PlaybackListener {
	/**
	 * The current player, or null when nothing is open; it is package-visible so NextVideoTask and
	 * PreviousVideoTask can compare it with the player they captured.
	 */
	PlaybackControl player;
	private VideoEntry currentVideo , introVideo;
	/**
	 * Entries that failed; the set is created on first use and passed to findNextPlayable so that
	 * playNext skips them.
	 */
	private Set failedVideos;
	private PanoramaNode videoSurface;
	private boolean looping;
	private float volume , yaw , pitch , roll;
	/**
	 * Time in ms of the last skip gesture or error advance, 0 when none is pending; a nonzero
	 * value blocks new gestures and makes onOffset fade out. playVideo resets it.
	 */
	private long gestureTime;
	private String title;
	private boolean titleShown , atmosShown , creditsShown;
	private PanelNode creditsOverlay , titleOverlay , noticeOverlay , atmosOverlay;
	private float smoothedTemperature , temperatureThreshold;
	private int sampleCount , pauseCount , introCount;
	private boolean overheated;
	private long lastTrackTime;
	private int bufferCount;
	/**
	 * Video held back while the intro plays; onFinished starts it with pendingTitle.
	 */
	private VideoEntry pendingVideo;
	private String pendingTitle;
	NodeGroup audioGroup = new NodeGroup();
	private NodeGroup scene;

	VideoPlayer(BaseVRApp app) {
		super(app);
		leftGroup.addNode(audioGroup);
		scene = new NodeGroup();
		app.worldScene.addNode(scene);
		// Roll starts far from any real angle, so the first tracked sample always differs by 2 or
		// more and is reported.
		roll = Float.MAX_VALUE;
		titleOverlay = new PanelNode();
		titleOverlay.scaleBy(1.3333334F).translateYZ(0f , 0f , -4f).setAlpha(0f);
		scene.addNode(titleOverlay);
		atmosOverlay = new PanelNode();
		atmosOverlay.scaleBy(0.13333334F).translateYZ(0f , -0.9F , -4.2F).setAlpha(0f);
		atmosOverlay.setTextureUnit(R.drawable.atmos);
		scene.addNode(atmosOverlay);
		creditsOverlay = new PanelNode();
		creditsOverlay.scaleBy(1.3333334F).translateYZ(0f , 0f , -4f).setAlpha(0f);
		scene.addNode(creditsOverlay);
		noticeOverlay = new PanelNode();
		noticeOverlay.scaleBy(0.65000004F).translateYZ(0f , 0f , -3.9F).setAlpha(0f);
		app.cameraScene.addNode(noticeOverlay);
		temperatureThreshold = Float.parseFloat(getString(R.string.temperature_threshold));
	}

	// Synchronized with createSurfaces, which the new player's reader thread calls: it must see the
	// new player stored in player first.
	private synchronized void playVideo(VideoEntry video , String title) {
		log.debug("play %s, title=%s" , video.uri , title);
		EventTracker.track("play" , "name" , video.getFileName() , "title" , title);
		// The old surface and player are torn down before the new source is opened, so a failed
		// open leaves no player; currentVideo is the failed video, recorded in failedVideos.
		if(videoSurface != null) {
			audioGroup.removeNode(videoSurface);
			videoSurface.release();
			videoSurface = null;
		}
		if(player != null) {
			player.stop();
			player = null;
			UploadManager.forceFlush(true);
		}
		if(currentVideo != null && currentVideo.isRemote()) currentVideo.notifyChanged();
		currentVideo = video;
		volume = 0;
		gestureTime = 0;
		// streamed videos need 100 MB of free space up front
		if(!video.isDownloaded() && !((BaseVRApp)super.app).library.ensureFreeSpace(video , 104857600L)) {
			// The entry goes into failedVideos and an advance is scheduled, without any player
			// being opened.
			showErrorAndNext(getString(R.string.not_enough_space));
			return;
		}
		try {
			// An IOException while opening leaves player null, and showErrorAndNext marks the
			// entry failed.
			player = new MediaPlayer(((BaseVRApp)super.app).activity , video.openSource() , this);
			currentVideo = video;
			// Buffer and pause counters restart for each video; onFinished reports them in the
			// "finished" event.
			bufferCount = pauseCount = 0;
			log.debug("using decoder %s" , player.getClass().getName());
		} catch(IOException e) {
			log.infoException(e);
			showErrorAndNext(getString(R.string.error_video));
			return;
		}
		// Other videos start silent and fade in through onOffset; the intro starts at full volume
		// because onOffset applies no fades to it.
		if(video != introVideo) {
			((BaseVRApp)super.app).handleUri(video.uri);
			volume = 0;
		} else {
			volume = 1;
		}
		audioGroup.setColor(volume);
		creditsShown = false;
		creditsOverlay.setAlpha(0.0f);
		// Credits text may contain {title}, which is replaced by the video's title; without
		// credits, creditsShown stays false and the overlay stays hidden.
		if(video != introVideo) {
			String credits = video.getCredits();
			if(credits != null) {
				if(video.getTitle() != null) credits = credits.replace("{title}" , video.getTitle());
				creditsShown = true;
				creditsOverlay.inflateText(credits , R.layout.credits);
			}
		}
		this.title = title;
	}

	@Override
	final void onOffset(float yaw , float pitch , float roll) {
		// Both are read once, so the whole call uses one player and video pair even if playVideo
		// replaces them on another thread.
		PlaybackControl currPlayer = player;
		VideoEntry video = currentVideo;
		if(currPlayer == null || video == null) return;
		long currentTime = System.currentTimeMillis();
		float currentVolume = 1;
		if(gestureTime > 0) {
			// fading out after a skip gesture
			currentVolume = Math.min(volume , (gestureTime + 2000 - currentTime) / 2000.0F);
			if(creditsShown) {
				// The credits alpha is the remaining ms divided by 200, so it stays at 1 or above
				// until the last 200 ms and then falls to 0.
				applyOverlayAlpha(creditsOverlay , (gestureTime + 2000 - currentTime) / 200.0F);
				titleOverlay.setAlpha(0);
				titleShown = false;
				atmosOverlay.setAlpha(0f);
				atmosShown = false;
			}
			noticeOverlay.fadeAlpha(0 , currentTime , 50);
		} else if(video == null || video == introVideo) {
		} else {
			// fade in during the first and out during the last three seconds
			double currTime = currPlayer.getPositionSeconds();
			if(currTime < 3.0) {
				currentVolume = Math.max(volume , (float)(currTime / 3.0));
			} else if(currPlayer.getDuration() - currTime < 3.0) {
				currentVolume = Math.min(volume , (float)((currPlayer.getDuration() - currTime) / 3.0));
				if(creditsShown) {
					applyOverlayAlpha(creditsOverlay , (float)((currPlayer.getDuration() - currTime) / 0.2));
					titleOverlay.setAlpha(0);
					titleShown = false;
					atmosOverlay.setAlpha(0f);
					atmosShown = false;
				}
			}
			if(titleShown) {
				// The title and badge alpha is (2 - t) / 0.2, which is 1 at 1.8 s, 0.5 at 1.9 s
				// and 0 at 2 s; after that the flag clears and the overlay is left alone.
				applyOverlayAlpha(titleOverlay , (float)((2.0 - currTime) / 0.2));
				titleShown = currTime < 2.0;
			}
			if(atmosShown) {
				applyOverlayAlpha(atmosOverlay , (float)((2.0 - currTime) / 0.2));
				atmosShown = currTime < 2.0;
			}
		}
		// The result is stored back into volume: the fade-in's max never lowers the level and the
		// fade-out's min never raises it. audioGroup holds the video surface, so the group's color
		// follows the same value.
		currentVolume = Math.max(0f , Math.min(currentVolume , 1.0f));
		audioGroup.setColor(currentVolume);
		volume = currentVolume;
		// Telemetry and temperature checks run at most once per second.
		if(lastTrackTime < currentTime - 1000) {
			synchronized(this) {
				if(video != null && currPlayer != null && currPlayer.isPlaying()) {
					// Angles are truncated to one decimal, so 12.37 becomes 12.3 and -12.37
					// becomes -12.3.
					yaw = (int)(10.0F * yaw) / 10.0F;
					pitch = (int)(10.0F * pitch) / 10.0F;
					roll = (int)(10.0F * roll) / 10.0F;
					if(!overheated) {
						float temperature = Utils.readCpuTemperature();
						// Exponential smoothing gives the new reading a weight of 0.25: a previous
						// value of 60 and a new reading of 80 give 65.
						if(sampleCount > 0) temperature = 0.25F * temperature + 0.75F * smoothedTemperature;
						// The sampleCount > 10 test means the first 11 readings can never trigger
						// a warning; once overheated is set, sampling stops and the warning pauses
						// playback.
						if(temperature > temperatureThreshold && sampleCount > 10) {
							overheated = true;
							log.warn("temperature %fC, exceeds %fC" , temperature , temperatureThreshold);
							float pts = (int)(100.0 * currPlayer.getPositionSeconds()) / 100f;
							EventTracker.track("overheat" , "name" , video.getFileName() , "title" , video.getTitle() , "pts" , pts , "temp" , temperature);
							pauseAndWarn(getString(R.string.temperature_warning));
						}
						smoothedTemperature = temperature;
						sampleCount++;
					}
					// A track event is sent only when an angle has moved by 2 or more since the
					// last reported one.
					if(Math.abs(this.yaw - yaw) >= 2 || Math.abs(this.pitch - pitch) >= 2 || Math.abs(this.roll - roll) >= 2) {
						this.yaw = yaw;
						this.pitch = pitch;
						this.roll = roll;
						float pts = (int)(100.0 * currPlayer.getPositionSeconds()) / 100f;
						EventTracker.track("track" , "name" , video.getFileName() , "title" , video.getTitle() , "pts" , pts , "yaw" , yaw , "pitch" , pitch , "roll" , roll);
					}
				}
			}
			lastTrackTime = currentTime;
		}
	}

	@Override
	public final void onPrepared(PlaybackControl vid) {
		// Each player callback here starts with this identity check, so events from a player that
		// playVideo has replaced are ignored.
		if(player != vid) return;
		log.debug("video loading");
		String text = getString(R.string.video_loading);
		if(title != null) text = title + "\n" + text;
		noticeOverlay.inflateText(text , R.layout.notice);
		noticeOverlay.fadeAlpha(1 , System.currentTimeMillis() , 100);
	}

	@Override
	public final void onBuffering(PlaybackControl vid , boolean loading , double bufferedPercent) {
		if(player != vid) return;
		log.debug("video buffering %f%%" , bufferedPercent);
		if(vid.getSource() == null) return;
		// The percent is truncated, so 42.7 shows as 42; while loading, the loading text is chosen
		// over the buffering text.
		String text = String.format(getString(loading ? R.string.video_loading_percent : R.string.video_buffering_percent) , (int)bufferedPercent);
		if(title != null) text = title + "\n" + text;
		noticeOverlay.inflateText(text , R.layout.notice);
		noticeOverlay.fadeAlpha(1 , System.currentTimeMillis() , 100);
	}

	@Override
	public final void onAudioSamples(PlaybackControl vid , byte[] buffer , int trackCount , int channelCount , int bytesPerChannel , boolean reindex) {
		if(player != vid) return;
		float[] orient = ((BaseVRApp)super.app).getHeadOrientation();
		// Samples go to native audio processing together with the current fade volume, the audio
		// group's handle and the head's yaw and pitch.
		VR.nativeProcessAudio(buffer , trackCount , channelCount , 1024 , volume , audioGroup.handle , orient[0] , orient[1] , reindex);
	}

	final void playWithIntro(VideoEntry video , String title , boolean playIntro , boolean looping) {
		video.preload();
		log.debug("play %s, title=%s, intro=%s/%d, looping=%s" , video.uri , title , playIntro , introCount , looping);
		this.looping = looping;
		// the intro plays only before the first video
		if(playIntro && introCount++ == 0) {
			// introCount only grows when playIntro is true, because of the short-circuit, so the
			// intro plays on the first such call only; its entry is built once from a bundled
			// resource URI and then reused.
			if(introVideo == null) {
				VideoLibrary library = ((BaseVRApp)super.app).library;
				Uri uri = Uri.parse("android.resource://" + AppInfo.packageName + "/2131034113");
				VideoEntry introEntry = new VideoEntry(library , uri , new JsonObject());
				introEntry.probeMetadata();
				introVideo = introEntry;
			}
			if(introVideo != null) {
				// The requested video is held and started by onFinished when the intro ends.
				pendingVideo = video;
				pendingTitle = title;
				playVideo(introVideo , null);
				return;
			}
		}
		// Clearing the held video ensures that an older one is not started when this video
		// finishes.
		pendingVideo = null;
		pendingTitle = null;
		playVideo(video , title);
	}

	@Override
	final boolean onGesture(int gesture) {
		boolean handled;
		switch(gesture) {
		// Gesture codes 128 and 256 are handled here; every other code goes to Scene.onGesture.
		case 128:
			log.debug("gesture look down");
			handled = true;
			break;
		case 256:
			log.debug("gesture put down");
			((BaseVRApp)super.app).showGoodbye();
			handled = true;
			break;
		default:
			handled = super.onGesture(gesture);
		}
		return handled;
	}

	@Override
	public final float[] getEyeOrientation() {
		return ((BaseVRApp)super.app).getEyeOrientation();
	}

	@Override
	public final synchronized Surface[] createSurfaces(PlaybackControl vid , MediaReader reader) {
		if(player != vid) return null;
		// Metadata from the reader decides the layout; with no layout, the entry is marked failed,
		// an advance is scheduled and null is returned.
		currentVideo.applyMetadata(reader);
		if(!currentVideo.hasLayout()) {
			showErrorAndNext(getString(R.string.incompatible_video));
			return null;
		}
		// The surface joins audioGroup, so the fade color set on that group applies to it as well.
		videoSurface = new PanoramaNode(currentVideo.getLayout());
		audioGroup.addNode(videoSurface);
		return videoSurface.getSurfaces();
	}

	@Override
	public final void onReady(PlaybackControl vid) {
		if(player != vid) return;
		log.debug("video ready");
		MediaSource source = vid.getSource();
		// For streamed videos, the bytes not yet read (length minus position) must fit in free
		// space; a 500 MB file with 100 MB read needs 400 MB.
		if(!currentVideo.isDownloaded()) {
			long length = source.length();
			long read = source.getPosition();
			if(read < length && !((BaseVRApp)super.app).library.ensureFreeSpace(currentVideo , length - read)) {
				showErrorAndNext(getString(R.string.not_enough_space));
				return;
			}
		}
		((BaseVRApp)super.app).setYawOffset(((BaseVRApp)super.app).getHeadOrientation()[0]);
		// Playback starts only after the yaw offset above has been set to the current head yaw,
		// which recenters the view the same way a swipe up does.
		vid.setPlaying(true);
		noticeOverlay.fadeAlpha(0 , System.currentTimeMillis() , 50);
		// The intro never shows a title; the overlay fades in over 100 ms, and onOffset fades it
		// out around the 2 s mark.
		if(title != null && currentVideo != introVideo) {
			titleShown = true;
			titleOverlay.inflateText(title , R.layout.title).fadeAlpha(1 , System.currentTimeMillis() , 100);
		}
		if(vid.isAtmos()) {
			atmosShown = true;
			atmosOverlay.fadeAlpha(0.9f , System.currentTimeMillis() , 100);
		}
	}

	@Override
	public final void onResume(PlaybackControl vid) {
		if(player != vid) return;
		log.debug("video continue");
		noticeOverlay.fadeAlpha(0 , System.currentTimeMillis() , 50);
		// Counted into bufferCount, which onFinished reports.
		bufferCount++;
	}

	@Override
	final void onLeanRight() {
		// Leaning right skips forward through the same guarded path as the other gestures.
		scheduleAdvance(false);
	}

	@Override
	public final void onComplete(PlaybackControl vid) {
		if(player != vid) return;
		log.debug("video complete");
		float pts = (int)(100.0 * vid.getPositionSeconds()) / 100f;
		EventTracker.track("complete" , "name" , currentVideo.getFileName() , "title" , currentVideo.getTitle() , "pts" , pts , "rate" , vid.getSource().getReadLimit());
		// For real videos, completion asks the library to start downloading from the next playable
		// entry.
		if(currentVideo == introVideo) return;
		VideoEntry nextVideo = ((BaseVRApp)super.app).library.findNextPlayable(currentVideo , failedVideos , 1);
		if(nextVideo != null) ((BaseVRApp)super.app).library.startDownloadFrom(nextVideo);
	}

	@Override
	final void onResume() {
		log.debug("onResume");
		if(player != null && !player.isPlaying()) player.setPlaying(true);
	}

	@Override
	final void onLeanLeft() {
		// This is ignored while another skip is pending or during the intro; the captured player
		// lets PreviousVideoTask drop itself if the video changes within 2 s.
		if(gestureTime == 0 && currentVideo != null && currentVideo != introVideo) {
			PlaybackControl mp = player;
			gestureTime = System.currentTimeMillis();
			Main.postDelayed(new PreviousVideoTask(this , mp) , 2000);
		}
	}

	@Override
	public final void onFrameRendered(PlaybackControl vid) {
		if(player == vid && currentVideo != null && videoSurface != null) videoSurface.updateFrame();
	}

	@Override
	final void onSwipeUp() {
		((BaseVRApp)super.app).setYawOffset(((BaseVRApp)super.app).getHeadOrientation()[0]);
	}

	@Override
	public final void onFramesDropped(PlaybackControl vid) {
		log.debug("onFrameDropping");
		// Frame drops during a skip fade are ignored; in trial mode they end the trial instead of
		// advancing.
		if(player == vid && gestureTime == 0) {
			float pts = (int)(100.0 * vid.getPositionSeconds()) / 100f;
			EventTracker.track("dropping" , "name" , currentVideo.getFileName() , "title" , currentVideo.getTitle() , "pts" , pts);
			String msg = getString(R.string.dropping_frames);
			if(RemoteConfig.isTrial()) {
				showEndTrial(msg);
			} else {
				showErrorAndNext(msg);
			}
		}
	}

	@Override
	final void onTouch() {
		// A touch pauses or resumes playback, except during the intro or while a skip is pending.
		if(gestureTime == 0 && currentVideo != null && currentVideo != introVideo) togglePause();
	}

	@Override
	public final void onFinished(PlaybackControl vid) {
		log.debug("onVideoFinished");
		if(player != vid) return;
		EventTracker.track("finished" , "name" , currentVideo.getFileName() , "title" , currentVideo.getTitle() , "buffer" , bufferCount , "pause" , pauseCount);
		// The order is: the video held back during the intro, then a loop of the same entry with
		// no title overlay, then the next entry.
		if(pendingVideo != null) {
			playVideo(pendingVideo , pendingTitle);
			pendingVideo = null;
			pendingTitle = null;
		} else if(looping) {
			playVideo(currentVideo , null);
		} else {
			playNext();
		}
	}

	@Override
	final void onPause() {
		log.debug("onPause");
		// Only an actual change to paused counts toward pauseCount.
		if(player != null && player.isPlaying()) {
			player.setPlaying(false);
			pauseCount++;
		}
		creditsOverlay.setAlpha(0.0F);
		titleOverlay.setAlpha(0.0F);
		noticeOverlay.setAlpha(0.0F);
		atmosOverlay.setAlpha(0.0F);
	}

	final synchronized void playNext() {
		log.debug("next");
		looping = false;
		// This takes one step from the current entry and skips entries in failedVideos; when none
		// is left, onLookDown leaves the screen and stops.
		VideoEntry nextVideo = ((BaseVRApp)super.app).library.findNextPlayable(currentVideo , failedVideos , 1);
		if(nextVideo != null) {
			playVideo(nextVideo , nextVideo.getTitle());
		} else {
			log.warn("no more videos");
			onLookDown();
		}
	}

	@Override
	public final void onError(PlaybackControl vid) {
		log.debug("onVideoError");
		// Errors while a skip fade is pending are ignored.
		if(player != vid || gestureTime != 0) return;
		String msg;
		if(vid.isReady()) {
			msg = getString(R.string.error_video);
		} else {
			msg = getString(R.string.error_video_codec);
		}
		float pts = (int)(100.0 * vid.getPositionSeconds()) / 100f;
		EventTracker.track("error" , "name" , currentVideo.getFileName() , "title" , currentVideo.getTitle() , "msg" , msg , "pts" , pts);
		if(RemoteConfig.isTrial()) {
			showEndTrial(msg);
			return;
		}
		// Unlike showErrorAndNext, this path pauses instead of advancing, though the failed entry
		// is still recorded.
		if(currentVideo != null) {
			if(failedVideos == null) failedVideos = new HashSet();
			failedVideos.add(currentVideo);
		}
		int temperature = (int)Utils.readCpuTemperature();
		// Readings above 75 add the truncated value to the message, so 81.6 is shown as 81.
		if(temperature > 75) msg = msg + "\n" + String.format(getString(R.string.temperature_message) , temperature);
		log.debug("showErrorAndPause(%s)" , msg);
		((BaseVRApp)super.app).showToast(msg);
		player.setPlaying(false);
	}

	final synchronized void playPrevious() {
		log.debug("previous");
		looping = false;
		VideoLibrary library = ((BaseVRApp)super.app).library;
		// Passing a null failed set means earlier failures are not skipped when going back; the
		// step is videos.size() - 1.
		VideoEntry previousVideo = library.findNextPlayable(currentVideo , null , library.videos.size() - 1);
		if(previousVideo != null) {
			playVideo(previousVideo , previousVideo.getTitle());
		} else {
			log.warn("no more videos");
			onLookDown();
		}
	}

	final synchronized void stop() {
		log.debug("stop");
		if(currentVideo != null && currentVideo.isRemote()) currentVideo.notifyChanged();
		currentVideo = null;
		looping = false;
		long time = System.currentTimeMillis();
		// The right group fades back in starting 500 ms from now, matching the delayed release of
		// the surface below.
		rightGroup.fadeAlpha(1 , time + 500 , 0L);
		rightGroup.fadeColor(1 , time + 500 , 500L);
		if(videoSurface != null) {
			PanoramaNode surface = videoSurface;
			videoSurface = null;
			Main.postDelayed(new OverlayReleaseTask(this , surface) , 500);
		}
		if(player != null) {
			player.stop();
			player = null;
			UploadManager.forceFlush(true);
		}
		// The goodbye screen shows only when no screen is left on the stack.
		if(((BaseVRApp)super.app).screenStack.empty()) ((BaseVRApp)super.app).showGoodbye();
	}

	@Override
	final void onLookDown() {
		((BaseVRApp)super.app).popScreen(new StopTask(this));
	}

	private static void applyOverlayAlpha(Node node , float alpha) {
		if(node != null) node.setAlpha(alpha);
	}

	private synchronized void pauseAndWarn(String msg) {
		log.debug("pause and warn: %s" , msg);
		if(player != null) {
			// The warning toast is shown even if playback was already paused, but not when there
			// is no player.
			if(player.isPlaying()) player.setPlaying(false);
			((BaseVRApp)super.app).showTimedToast(msg , 10.0F);
		}
	}

	private void scheduleAdvance(boolean forward) {
		log.debug("onNextGesture %s" , forward);
		// forward=true, passed by showErrorAndNext, bypasses the guard, so errors advance even
		// during the intro or a pending skip; gestures need gestureTime 0 and a video other than
		// the intro.
		if(forward || gestureTime == 0 && currentVideo != null && currentVideo != introVideo) {
			PlaybackControl mp = player;
			gestureTime = System.currentTimeMillis();
			Main.postDelayed(new NextVideoTask(this , mp) , 2000);
		}
	}

	private void showErrorAndNext(String msg) {
		if(currentVideo != null) {
			if(failedVideos == null) failedVideos = new HashSet();
			failedVideos.add(currentVideo);
		}
		log.debug("showErrorAndNext(%s)" , msg);
		((BaseVRApp)super.app).showToast(msg);
		// The advance comes 2 s later, which leaves time for onOffset's fade-out.
		scheduleAdvance(true);
	}

	private void showEndTrial(String msg) {
		EventTracker.track("endtrial" , "model" , Build.MODEL);
		// The trial flag is cleared first, then {model} and {version} are filled into the
		// end-trial text.
		RemoteConfig.setTrial(false);
		msg = msg + "\n" + getString(R.string.end_trial);
		msg = msg.replace("{model}" , Build.MODEL);
		msg = msg.replace("{version}" , AppInfo.displayVersion);
		((BaseVRApp)super.app).showDialog(msg , R.layout.dialog , new ResetTask(this) , null);
	}

	private synchronized void togglePause() {
		log.debug("pause");
		if(player != null) {
			// Pausing shows a short pause toast, and resuming hides it.
			if(player.isPlaying()) {
				player.setPlaying(false);
				((BaseVRApp)super.app).showTimedToast(getString(R.string.pause) , 2.0F);
			} else {
				player.setPlaying(true);
				((BaseVRApp)super.app).hideCurrentToast();
			}
		}
	}
}
