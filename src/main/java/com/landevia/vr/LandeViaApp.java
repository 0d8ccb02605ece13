/*
 * Starts the VR app by filling the shared library from SD-card directories and bundled resources
 * named in string resources, then scheduling the catalog refresh. An optional expiration date is
 * then checked, and one start path is chosen: play the intent's video, show the expiry dialog, or
 * show the carousel.
 */
package com.landevia.vr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.landevia.app.AppInfo;
import com.landevia.app.EventTracker;
import com.landevia.app.Preferences;
import com.landevia.preview.jackwhite.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LandeViaApp extends BaseVRApp {

	/**
	 * Set only in onCreate, so playIntent, showCarousel and handleUri need onCreate to have run
	 * first.
	 */
	VideoCarousel carousel;

	public LandeViaApp(Activity activity, VRProvider provider) {
		super(activity, provider);
	}

	/** Scan video directories for files and start video player */
	@Override
	public final void onCreate(Intent intent) {
		super.onCreate(intent);

		long startTime = System.currentTimeMillis();

		// get list of content directories, split per comma
		List listDirectories = Arrays.asList(getString(R.string.directories).split(","));
		Iterator directoryIterator = listDirectories.iterator();
		while (directoryIterator.hasNext()) {
			// Each comma-separated name is taken relative to external storage.
			library.scanDirectory(new File(Environment.getExternalStorageDirectory(), (String) directoryIterator.next()));
		}
		List listResources = Arrays.asList(getString(R.string.resources).split(","));
		Iterator resourceIterator = listResources.iterator();
		while (resourceIterator.hasNext()) {
			String resource = (String) resourceIterator.next();
			// Skips empty names, such as the one a leading comma produces.
			if (resource.length() != 0) {
				library.addResource(resource);
			}
		}
		library.scheduleRefresh(getString(R.string.catalog));
		String str2 = getString(R.string.expiration);
		boolean bool = false;
		if ((str2 != null) && (str2.length() > 0)) {
			try {
				Date localDate = new SimpleDateFormat("yyyy-MM-ddd", Locale.US).parse(str2);
				// A date that fails to parse is logged and counts as not expired.
				if ((localDate != null) && (System.currentTimeMillis() > localDate.getTime())) {
					bool = true;
					log.warn("expired, %s", new Object[]{str2});
					EventTracker.track("expired", "when", str2);
				}
			}
			catch (ParseException localParseException) {
				log.warnException(localParseException);
			}
		}

		// check if an intent was passed to the activity
		Uri intentVideo = null;
		VideoEntry initialVideo = null;
		if ((intent != null) && (intent.getData() != null)) {
			intentVideo = intent.getData();
			// getVideo returns null for a file that does not exist, and that case falls through to
			// the carousel.
			initialVideo = library.getVideo(intentVideo);
			carousel = new VideoCarousel(this, intentVideo);
		}
		else {
			// get video URI from user preferences
			String preferenceUri = Preferences.instance.getString("video");
			if (preferenceUri != null) {
				// A stored preference only positions the carousel; initialVideo stays null, so
				// nothing plays directly.
				intentVideo = Uri.parse(preferenceUri);
				carousel = new VideoCarousel(this, intentVideo);
			}
			else {
				carousel = new VideoCarousel(this, null);
			}
		}

		// play the requested video, show the expiry notice, or show the carousel
		if ((initialVideo != null) && (!bool)) {
			playIntent(intent, initialVideo);
		}
		else if (bool) {
			// The same task serves as both dialog callbacks.
			ShowGoodbyeTask goodbye = new ShowGoodbyeTask(this);
			showDialog(getString(R.string.expired), R.layout.intro, goodbye, goodbye);
		}
		else {
			showCarousel();
			long elapsed = System.currentTimeMillis() - startTime;
			// The start time is logged only on the carousel path.
			log.info("start time %dms", elapsed);
		}
	}

	/** Play the video the intent names (past the expiry check). */
	final void playIntent(Intent intent, VideoEntry initialVideo) {
		String title = intent.getStringExtra("title");
		if (title == null) {
			title = initialVideo.getTitle();
		}
		// The intro plays only if the intent allows it (the default is true) and the video is
		// multi-view.
		boolean intro = (intent.getBooleanExtra("intro", true)) && (initialVideo.isMultiView());
		boolean looping = intent.getBooleanExtra("looping", true);

		carousel.playVideo(initialVideo, title, intro, looping);
	}

	/** Show the carousel (past the expiry check). */
	final void showCarousel() {
		currentScreen = carousel;
		// The carousel becomes the bottom screen of the stack.
		screenStack.push(currentScreen);
		String welcome = getString(R.string.welcome).replace("{version}", AppInfo.displayVersion);

		if ((welcome != null) && (welcome.length() > 0)) {
			showDialog(welcome, R.layout.intro, null, null);
		}
		else {
			// With no welcome text, the carousel fades in directly instead of appearing behind a
			// dialog.
			carousel.fade(1.0F, System.currentTimeMillis(), 1000L);
		}
	}

	/**
	 * Select and start a video with a given URI, if it is in the carousel.
	 */
	@Override
	final void handleUri(Uri uri) {
		// Linear scan: the first matching URI scrolls the carousel there, and no match leaves it
		// unchanged.
		for (int i = 0; i < carousel.videoItems.size(); i++) {
			VideoItem item = carousel.videoItems.get(i);
			if (item.video.uri.equals(uri)) {
				carousel.scrollToIndex(i, 0);
				break;
			}
		}
	}
}
