/*
 * Holds one video of a library: its URI, an id, a timestamp and a JSON property set, with the URI
 * scheme deciding whether it is bundled (android.resource), local (file) or remote (http...).
 * Properties are filled by probeMetadata, which reads the video through MediaMetadataRetriever and
 * saves a thumbnail, or by applyMetadata, which passes a MediaReader's values to the library.
 * Remote entries share one preload slot on the VideoLibrary (preloader with preloadingVideo),
 * which preload, openSource and getDownloadProgress read or replace. preload and openSource both
 * close a complete preload first.
 */
package com.landevia.vr;

import static com.landevia.app.AppLog.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.landevia.app.Network;
import com.landevia.app.ServerFile;
import com.landevia.json.JsonObject;
import com.landevia.json.Utils;
import com.landevia.media.MediaPlayer;
import com.landevia.media.MediaReader;
import com.landevia.media.MediaSource;
import com.landevia.media.NetworkMediaSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class VideoEntry implements Comparable {
	/**
	 * Server-side thumbnail looked up once in getThumbnail when the "thumb" property is a URL.
	 */
	private ServerFile remoteFile;
	/**
	 * Decoded thumbnail kept at full size; set by probeMetadata or lazily by getThumbnail.
	 */
	private Bitmap thumbnail;
	final VideoLibrary manager;

	public long id;
	public Uri uri;
	public JsonObject properties;
	long timestamp;

	/**
	 * A new entry gets id 0 and the current time as its timestamp.
	 */
	VideoEntry(VideoLibrary manager, Uri uri, JsonObject properties) {
		this(manager, 0, uri, System.currentTimeMillis(), properties);
	}

	VideoEntry(VideoLibrary manager, long id, Uri uri, long timestamp, JsonObject properties) {
		this.manager = manager;

		this.id = id;
		this.uri = uri;
		this.timestamp = timestamp;
		this.properties = properties;
	}

	/**
	 * Each property getter returns -1 when the key is absent, so callers test for a negative
	 * value.
	 */
	private long getSize() {
		return properties.getLong("size", -1);
	}

	private float getDuration() {
		return properties.getFloat("duration", -1);
	}

	private int getSortKey() {
		return properties.getInt("sortkey", -1);
	}

	/**
	 * Acts only when the reader's "version" starts with "jaunt" and a layout is given. Width,
	 * height and duration come from the first track. A non-numeric layout makes Integer.valueOf
	 * throw.
	 */
	public final void applyMetadata(MediaReader mediaReader) {
		String version = (String)mediaReader.meta.get("version"),
			layout = (String)mediaReader.meta.get("layout");

		if (version == null || !version.startsWith("jaunt") || layout == null)
			return;

		JsonObject update = new JsonObject(properties);

		update.put("size", mediaReader.source.length());
		update.put("layout", Integer.valueOf(layout));
		update.put("width", mediaReader.tracks[0].width);
		update.put("height", mediaReader.tracks[0].height);
		update.put("duration", mediaReader.tracks[0].duration);

		// Comparing the serialized forms skips the library update and change notification when
		// nothing differs.
		if (!properties.toString().equals(update.toString())) {
			manager.updateAttributes(this, update);
			notifyChanged();
		}
	}


	/**
	 * Returns true only when a layout is known afterwards. Missing width, height or duration makes
	 * Integer.valueOf throw. Any Throwable is logged and yields false, and properties stay
	 * unchanged because the update is assigned only after every step succeeds.
	 */
	final boolean probeMetadata() {
		try {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				r.setDataSource(manager.context, uri);

				JsonObject update = new JsonObject(properties);
				int w = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
					h = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
					duration = Integer.valueOf(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

				int layout;
				update.put("width", w);
				update.put("height", h);
				// The retriever reports milliseconds and the property holds seconds: 90500 becomes
				// 90.5.
				update.put("duration", duration / 1000.f);

				if (title != null && title.length() > 0)
					update.put("title", title);

				File f = getFile();
				if (f != null)
					update.put("size", f.length());

				// get Jaunt-specific metadata
				String meta = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				if (meta != null && meta.contains("version=jaunt")) {
					int index = meta.indexOf("layout=");
					if (index >= 0) {
						// The value runs from just after "layout=" (7 characters) to the next
						// newline or the end: "version=jaunt\nlayout=3" gives 3.
						int end = meta.indexOf("\n", index + 7);
						layout = Integer.valueOf(meta.substring(index + 7, end < 0 ? meta.length() : end));
					} else {
						layout = -1;
					}
				} else if (w == (h << 1)) {
					// wild guess for non-Jaunt videos
					layout = 1;
				} else if (w == h) {
					layout = 4;
				} else {
					layout = -1;
				}

				if (layout != -1) {
					update.put("layout", layout);
				}

				// save the thumbnail
				if (!isBundled()) {
					String path = Utils.getFilePath(manager.context, uri),
						thumb;
					// The thumbnail path is the video path with its extension replaced, so
					// /sdcard/a.mp4 maps to /sdcard/a.jpg.
					int dot = path.lastIndexOf('.');
					if (dot >= 0)
						path = path.substring(0, dot);

					thumb = path + ".jpg";
					// A thumbnail is generated only when no .jpg sits beside the video; one that
					// is already there is used. When creation fails, thumb is cleared so a stale
					// path is not kept.
					if ((new File(thumb)).exists()) {
						update.put("thumb", thumb);
					} else {
						Bitmap thumbnail = MediaPlayer.createThumbnail(manager.context, uri);
						if (thumbnail != null && MediaPlayer.saveJpeg(thumbnail, new File(thumb)))
							update.put("thumb", thumb);
						if (thumbnail == null) {
							log.warn("no thumbnail for %s", uri);
							update.put("thumb", null);
						}
						// Caching the generated bitmap spares getThumbnail a later decode of the
						// saved file.
						this.thumbnail = thumbnail;

					}
				}

				this.properties = update;
				log.debug("prepared %s", this);
			} finally {
				r.release();
			}

			return hasLayout();
		} catch (Throwable th) {
			log.debug(th);
			log.warn("not found %s", uri);
			return false;
		}
	}

	public final String getTitle() {
		return properties.getStringOr("title", null);
	}

	public final int getLayout() {
		return properties.getInt("layout", -1);
	}

	public final int compareTo(Object another) {
		return compareOrder((VideoEntry)another);
	}

	/**
	 * Orders multi-view entries first, then remote ones, then by ascending sort key when both keys
	 * are non-negative and differ, and otherwise by URI. As a result, any entry missing a sort key
	 * is ordered by URI.
	 */
	public final int compareOrder(VideoEntry another) {
		if (isMultiView() != another.isMultiView()) {
			return isMultiView() ? -1 : 1;
		}

		if (isRemote() != another.isRemote()) {
			return isRemote() ? -1 : 1;
		}

		int a = getSortKey(), b = another.getSortKey();
		if (a >= 0 && b >= 0 && a != b) {
			return (a < b) ? -1 : 1;
		}

		return uri.compareTo(another.uri);
	}

	/**
	 * Returns null until probing has stored a width.
	 */
	public final String getDescription() {
		if (!properties.has("width"))
			return null;

		// Bitrate is bits per second: 100,000,000 bytes over 100 seconds gives 8,000,000. It is 0
		// when size or duration is unknown.
		String res = String.format("%s, %s, %s",
			Utils.formatDuration(getDuration()),
			Utils.formatSize(getSize()),
			Utils.formatBitrate(getSize() > 0 && !(getDuration() <= 0) ? (int)((getSize() * 8) / getDuration()) : 0)
		);

		if (isRemote()) {
			float progress = getDownloadProgress();
			// Progress is appended only while a remote video is not fully available.
			if (progress < 100.0f)
				res += String.format(", %d%%", (int)progress);
		}

		res += "\n";

		// Layouts up to 1 are shown as 2D and higher ones as 3D, followed by the raw layout
		// number.
		res += String.format("%dx%d, %dD, #%d",
			properties.getInt("width", -1),
			properties.getInt("height", -1),
			getLayout() <= 1 ? 2 : 3,
			getLayout()
		);

		return res;
	}

	public final String getCredits() {
		return properties.getStringOr("credits", null);
	}

	/**
	 * Remote videos are cached as video-<id>.mp4 in the library directory and local files map to
	 * their own path. Bundled resources have no file and get null.
	 */
	public final File getFile() {
		if (isRemote())
			return new File(manager.directory, "video-" + id + ".mp4");

		if (isLocal() && !isBundled())
			return new File(Utils.getFilePath(manager.context, uri));

		return null;
	}

	public final void preload() {
		log.debug("preload %s", this);

		// A preload that is complete is finished, so it is released before anything else.
		if (manager.preloadingVideo != null && manager.preloader.isComplete()) {
			log.debug("completing preload %s", manager.preloadingVideo);

			manager.preloader.close();
			manager.preloader = null;
			manager.preloadingVideo = null;
		}

		// Nothing more is done for non-remote entries, while offline, when the cache file exists,
		// or when this entry already holds the slot.
		if (!isRemote() || !Network.connected || isDownloaded() || this == manager.preloadingVideo)
			return;

		// Only one preload slot exists, so a preload for another video is closed before this one
		// starts.
		if (manager.preloadingVideo != null) {
			log.debug("close preload %s", manager.preloadingVideo);

			manager.preloader.close();
			manager.preloader = null;
			manager.preloadingVideo = null;
		}

		try {
			log.debug("preloading %s", this);

			// Only a network source is kept as the preload; any other source is closed at once.
			// Failures are logged, not thrown.
			MediaSource ms = MediaSource.openWithFallback(manager.context, new URL(uri.toString()), getFile().getPath());
			if (ms instanceof NetworkMediaSource) {
				manager.preloader = (NetworkMediaSource)ms;
				manager.preloadingVideo = this;
			} else {
				ms.close();
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Checks run in order: bundled resource, then the existing preload of this entry, then a fresh
	 * network source for an undownloaded remote video, and finally the cached or local file. The
	 * fresh network source takes the preload slot and a reopened copy is returned, so progress can
	 * still be read from the slot.
	 */
	public final MediaSource openSource() throws IOException {
		manager.touchVideo(this);

		// A complete preload is released first, so a finished preload is never handed out.
		if (manager.preloadingVideo != null && manager.preloader.isComplete()) {
			log.debug("completing preload %s", manager.preloadingVideo);

			manager.preloader.close();
			manager.preloader = null;
			manager.preloadingVideo = null;
		}

		if (isBundled())
			return MediaSource.open(manager.context, uri);

		if (isRemote()) {
			if (manager.preloadingVideo == this) {
				log.debug("using preload %s", this);
				return manager.preloader.reopen();
			}

			if (!isDownloaded()) {
				if (manager.preloadingVideo != null) {
					log.debug("closing preload %s", manager.preloadingVideo);

					manager.preloader.close();
					manager.preloader = null;
					manager.preloadingVideo = null;
				}

				MediaSource ms;

				ms = MediaSource.openWithFallback(manager.context, new URL(uri.toString()), getFile().getPath());
				if (ms instanceof NetworkMediaSource) {
					log.debug("keeping preload %s", manager.preloadingVideo);

					manager.preloader = (NetworkMediaSource)ms;
					manager.preloadingVideo = this;
					return manager.preloader.reopen();
				}

				return ms;
			}
		}

		return MediaSource.openFile(getFile().getPath());
	}

	public final boolean isLocal() {
		String scheme = uri.getScheme();
		return scheme.equals("file") || scheme.equals("android.resource");
	}

	public final boolean isBundled() {
		String scheme = uri.getScheme();
		return scheme.equals("android.resource");
	}

	public final boolean isRemote() {
		String scheme = uri.getScheme();
		// A "startsWith" check covers both http and https.
		return scheme.startsWith("http");
	}

	/**
	 * Full when the file exists; otherwise the live preloader's percentage when this entry owns
	 * the slot, and otherwise the coverage read for the cache path.
	 */
	public final float getDownloadProgress() {
		if (isDownloaded())
			return 100.0f;

		if (manager.preloadingVideo == this && manager.preloader != null)
			return manager.preloader.getProgressPercent();

		return MediaSource.readRangeCoverage(getFile().toString());
	}

	/**
	 * Bundled resources always count as downloaded; other entries count only when their file
	 * exists.
	 */
	public final boolean isDownloaded() {
		if (isBundled())
			return true;

		File file = getFile();
		if (file != null && file.exists())
			return true;

		return false;
	}

	public final boolean isMultiView() {
		return isRemote() || getLayout() > 1;
	}

	public final boolean hasLayout() {
		return getLayout() != -1;
	}

	/**
	 * Decodes lazily. A URL thumbnail is used only once the server file is cached, and until then
	 * a VideoUpdateListener is registered so the library hears when it arrives. A relative path is
	 * resolved against the library directory.
	 */
	private synchronized Bitmap getThumbnail(int maxWidth, int maxHeight) {
		if (thumbnail == null) {
			String thumb = properties.getStringOr("thumb", null);
			if (thumb != null) {
				if (thumb.indexOf("://") >= 0) {
					if (remoteFile == null) {
						remoteFile = ServerFile.get(thumb);
						if (!remoteFile.isCached())
							remoteFile.addObserver(new VideoUpdateListener(this));
					}
					if (remoteFile != null && remoteFile.isCached()) {
						thumb = remoteFile.getFile().getPath();
						thumbnail = BitmapFactory.decodeFile(thumb);
					}
				} else {
					if (!thumb.startsWith("/"))
						thumb = new File(manager.directory, thumb).getPath();
					thumbnail = BitmapFactory.decodeFile(thumb);
				}
			}
		}
		if (thumbnail != null && (thumbnail.getWidth() > maxWidth || thumbnail.getHeight() > maxHeight)) {
			// The scale fits the bitmap inside the box while keeping its aspect ratio: 1920x1080
			// into 320x240 has ratio 1.78 > 1.33, so scale = 320/1920 and the result is 320x180.
			// The cached original is left at full size.
			float scale = ((float)thumbnail.getWidth() / (float)thumbnail.getHeight() > (float)maxWidth / (float)maxHeight)
				? (float)maxWidth / (float)thumbnail.getWidth()
				: (float)maxHeight / (float)thumbnail.getHeight();
			return Bitmap.createScaledBitmap(
				thumbnail,
				(int)(thumbnail.getWidth() * scale),
				(int)(thumbnail.getHeight() * scale),
				true
			);
		}
		return thumbnail;
	}

	public final synchronized Bitmap getThumbnail() {
		return getThumbnail(320, 240);
	}

	/**
	 * Acts only for remote entries and returns the bytes freed, summed from file lengths read
	 * before each delete. It removes the cached video, its .rng and .tmp sidecar files, and on
	 * request the video-<id>.jpg thumbnail.
	 */
	final long deleteFiles(boolean deleteThumbnail) {
		long savedSpace = 0;

		if (isRemote()) {
			File file = getFile();
			if (file.exists()) {
				log.debug("deleting downloaded file %s", file);
				savedSpace += file.length();
				file.delete();
			}
			if (deleteThumbnail) {
				String path = file.getPath();
				int dot = path.lastIndexOf('.');
				if (dot >= 0)
					path = path.substring(0, dot);
				File thumbFile = new File(path + ".jpg");
				if (thumbFile.exists()) {
					log.debug("deleting thumbnail file %s", thumbFile);
					savedSpace += thumbFile.length();
					thumbFile.delete();
				}
			}
			File rangeFile = new File(file.getPath() + ".rng");
			if (rangeFile.exists()) {
				log.debug("deleting range file %s", rangeFile);
				savedSpace += rangeFile.length();
				rangeFile.delete();
			}
			File partialFile = new File(file.getPath() + ".tmp");
			if (partialFile.exists()) {
				log.debug("deleting partial file %s", partialFile);
				savedSpace += partialFile.length();
				partialFile.delete();
			}
		}

		return savedSpace;
	}

	public final String getFileName() {
		String url = uri.toString();
		// Without a slash, lastIndexOf gives -1 and the whole URI string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public final void notifyChanged() {
		manager.notifyUpdated(this);
	}

	@Override
	public final String toString() {
		return String.format("video[%d, %s, %s]", id, uri, properties);
	}
}
