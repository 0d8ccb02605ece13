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

	VideoCarousel player;

	public LandeViaApp(Activity activity, VRProvider provider) {
		super(activity, provider);
	}

	/** Scan video directories for files and start video player */
	@Override
	public final void onCreate(Intent intent) {
		super.onCreate(intent);

		long localLong1 = System.currentTimeMillis();

		// get list of content directories, split per comma
		List listDirectories = Arrays.asList(getString(R.string.directories).split(","));
		Iterator localIterator1 = listDirectories.iterator();
		while (localIterator1.hasNext()) {
			library.scanDirectory(new File(Environment.getExternalStorageDirectory(), (String) localIterator1.next()));
		}
		List localList2 = Arrays.asList(getString(R.string.resources).split(","));
		Iterator localIterator2 = localList2.iterator();
		while (localIterator2.hasNext()) {
			String str1 = (String) localIterator2.next();
			// Empty names are skipped, so an empty resources string adds no entries.
			if (str1.length() != 0) {
				library.addResource(str1);
			}
		}
		library.scheduleRefresh(getString(R.string.catalog));
		String str2 = getString(R.string.expiration);
		boolean bool = false;
		if ((str2 != null) && (str2.length() > 0)) {
			try {
				// A date that does not parse is only logged; the app is then treated as not
				// expired.
				Date localDate = new SimpleDateFormat("yyyy-MM-ddd", Locale.US).parse(str2);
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
			initialVideo = library.getVideo(intentVideo);
			player = new VideoCarousel(this, intentVideo);
		}
		else {
			// get video URI from user preferences
			String preferenceUri = Preferences.instance.getString("video");
			if (preferenceUri != null) {
				intentVideo = Uri.parse(preferenceUri);
				player = new VideoCarousel(this, intentVideo);
			}
			else {
				player = new VideoCarousel(this, null);
			}
		}

		// play the requested video, show the expiry notice, or show the carousel
		if ((initialVideo != null) && (!bool)) {
			playIntent(intent, initialVideo);
		}
		else if (bool) {
			ShowGoodbyeTask goodbye = new ShowGoodbyeTask(this);
			showDialog(getString(R.string.expired), R.layout.intro, goodbye, goodbye);
		}
		else {
			showCarousel();
			long l3 = System.currentTimeMillis() - localLong1;
			log.info("start time %dms", new Object[]{Long.valueOf(l3)});
		}
	}

	/** Play the video the intent names (past the expiry check). */
	final void playIntent(Intent intent, VideoEntry initialVideo) {
		String str3 = intent.getStringExtra("title");
		if (str3 == null) {
			str3 = initialVideo.getTitle();
		}
		boolean bool2 = (intent.getBooleanExtra("intro", true)) && (initialVideo.isMultiView());
		boolean bool3 = intent.getBooleanExtra("looping", true);

		player.playVideo(initialVideo, str3, bool2, bool3);
	}

	/** Show the carousel (past the expiry check). */
	final void showCarousel() {
		currentScreen = player;
		screenStack.push(currentScreen);
		// An empty welcome string skips the message and fades the carousel in over one second.
		String str3 = getString(R.string.welcome).replace("{version}", AppInfo.displayVersion);

		if ((str3 != null) && (str3.length() > 0)) {
			showDialog(str3, R.layout.intro, null, null);
		}
		else {
			player.fade(1.0F, System.currentTimeMillis(), 1000L);
		}
	}

	/**
	 * Select and start a video with a given URI, if it is in the carousel.
	 */
	@Override
	final void handleUri(Uri paramURI) {
		VideoCarousel localCarousel = player;
		// A URI that matches no item does nothing.
		for (int i = 0; i < localCarousel.videoItems.size(); i++) {
			VideoItem localItem = (VideoItem) localCarousel.videoItems.get(i);
			if (localItem.video.uri.equals(paramURI)) {
				localCarousel.scrollToIndex(i, 0);
				break;
			}
		}
		return;
	}
}
