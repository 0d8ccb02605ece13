package com.landevia.vr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.app.RemoteConfig;
import com.landevia.app.ServerFile;
import com.landevia.json.JsonObject;
import com.landevia.json.Utils;
import com.landevia.media.NetworkMediaSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection of video entries, kept in a local database.
 *
 * <p>
 * Entries come from local directories on the SD card, from bundled raw
 * resources, and from the catalogs served by the app. Every entry is
 * identified by its URI.
 * </p>
 */
public final class VideoLibrary {
    /** video list, sorted */
    final List videos;

    /** video URL -> VideoItem map */
    private Map videosByUri;
    private List listeners;
    private final SQLiteDatabase database;
    final File directory;

    /** minimum free space to preserve when deleting files */
    private final static long FREE_SPACE_SAFETY_MARGIN = 50 * 1024 * 1024;

    /** last metadata preloader */
    NetworkMediaSource preloader;

    /** video with last started preload */
    VideoEntry preloadingVideo;

    /** last catalog info */
    JsonObject attributes;

    /** last time the video list was updated from a server file */
    public long lastUpdateTime;

    final Context context;

    /** list of server refresh operations */
    private final List refreshTasks;

    /** version of the video library database */
    final static int DB_VERSION = 4;

    /** server video formats */
    private static String[] supportedFormats;

    /**
     * Create a video list and initialize the video database.
     *
     * @param context
     *            the main activity context.
     * @param name
     *            name of the library, used for its directory and database file.
     */
    public VideoLibrary(Context context, String name) {
        VideoEntry video;

        this.context = context;
        listeners = new ArrayList();
        refreshTasks = new ArrayList();
        attributes = new JsonObject();
        directory = context.getDir(name, Context.MODE_PRIVATE);
        directory.mkdir();
        // The file name carries its own "v3" tag, separate from DB_VERSION, so changing either one
        // has a different effect: the tag opens a new file, the version runs onUpgrade.
        database = new LibraryDbHelper(this, context, name + "-video-library-" + "v3" + ".db", null, DB_VERSION).getWritableDatabase();
        videos = new ArrayList();
        videosByUri = new Hashtable();
        ArrayList staleRowIds = new ArrayList();
        // The "atts" row holds the catalog attributes rather than a video, so every reader of this
        // table has to skip it by URI.
        Cursor cursor = database.rawQuery("SELECT rowid, uri, touched, data FROM " + "videos", null);
		try {
			while (cursor.moveToNext()) {
			    // getInt truncates the rowid to 32 bits before it is widened back to long.
			    long rowid = cursor.getInt(0);
			    String uri = cursor.getString(1);
			    long touched = cursor.getLong(2);
			    String data = cursor.getString(3);

			    try {
			        AppInfo.logger.info("rowid=%d, uri=%s, touched=%d, data=%s", rowid, uri, touched, data);

			        // This check must come before VideoEntry parsing, because the "atts" row has
			        // no video data.
			        if (uri.equals("atts")) {
			            attributes = new JsonObject(data);
			        } else {
			            video = new VideoEntry(this, rowid, Uri.parse(uri), touched, new JsonObject(data));
			            // A local entry whose file is gone is queued for deletion and kept out of
			            // the in-memory list.
			            if (video.isLocal() && !video.isDownloaded()) {
			                staleRowIds.add(Long.valueOf(rowid));
			            }
			            else {
			                videosByUri.put(video.uri, video);
			                videos.add(video);
			            }

			            if (video.isRemote()) {
			                File file = video.getFile();
			                AppInfo.logger.info("%s: FILE=%s, exists=%s, complete=%s", video, file, file.exists(), video.isDownloaded());
			                // Partial download files for remote entries are dropped on every
			                // start, so an interrupted download always begins again from zero.
			                new File(directory, "download-" + video.id + ".mp4").delete();
			            }
			        }
			    }
			    catch (IOException e) {
			        AppInfo.logger.warnException(e);
			        staleRowIds.add(Long.valueOf(rowid));
			    }
			}
		}
		finally {
			cursor.close();
		}

        // Rows are deleted only after the cursor is closed, so the table never changes while it is
        // being read.
        if (staleRowIds.size() > 0) {
            Iterator iterator = staleRowIds.iterator();
            while (iterator.hasNext()) {
                Long rowId = (Long) iterator.next();
                database.delete("videos", "rowid=" + rowId, null);
            }
            AppInfo.logger.info("deleted %d entries", staleRowIds.size());
        }
        // The entries were added in database order, and this sort gives the play order that
        // insertSorted then keeps up.
        Collections.sort(videos);
    }

    /**
     * Inserts before the first element that does not sort before the new entry, so entries that
     * compare equal keep their arrival order. Returns the index, which listeners use as the
     * position. Example: orders [1,3,3] with a new 3 gives index 1.
     */
    private static int insertSorted(List list, VideoEntry video) {
        int i = 0;
        while (i < list.size()) {
            if (((VideoEntry) list.get(i)).compareOrder(video) >= 0) {
                list.add(i, video);
                break;
            }
            else i++;
        }
        // Reached when nothing compared greater or equal, including an empty list, so the entry is
        // appended.
        if (i >= list.size()) {
            list.add(video);
            i = list.size() - 1;
        }

        return i;
    }

    /** @return the first video in the list, or null if the list is empty. */
    public final synchronized VideoEntry getFirstVideo() {
        VideoEntry videoEntry;
        if (videos.size() == 0) {
            videoEntry = null;
        } else {
            videoEntry = (VideoEntry) videos.get(0);
        }
        return videoEntry;
    }

    /**
     * Get a VideoEntry for a URI, creating it if necessary.
     *
     * @return the VideoEntry for the given URI or null if the file does not
     *         exist.
     */
    public final synchronized VideoEntry getVideo(Uri uri) {
        // Only a URI not yet in the library goes through the file probe below; a known URI is
        // returned directly.
        VideoEntry video = (VideoEntry) videosByUri.get(uri);
        if (video == null) {
            String path = Utils.getFilePath(context, uri);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    String title = file.getName();
                    int dot = title.lastIndexOf('.');
                    // Requiring dot > 0 keeps a dot-file such as ".mp4" from getting an empty title.
                    if (dot > 0) {
                    	title = title.substring(0, dot);
                    }
                    VideoEntry added = new VideoEntry(this, uri, new JsonObject("size", file.length(), "title", title));
                    // An entry whose probe fails is still returned to the caller, but it is never
                    // stored or announced.
                    if (added.probeMetadata()) {
                        insertVideo(added);
                        int index = insertSorted(videos, added);
                        videosByUri.put(added.uri, added);
            			for (VideoListener listener : (List<VideoListener>) listeners) {
                            Main.post(new InsertedNotifier(this, listener, index, added));
                        }
                    }
                    video = added;
                }
            }
        }
        return video;
    }

    /**
     * @brief Update attributes for a video.
     *
     * @param video
     *            video to update.
     * @param properties
     *            copy of video metadata.
     */
    final synchronized VideoEntry updateAttributes(VideoEntry video, JsonObject properties) {
        ContentValues values = new ContentValues();
        values.put("data", properties.toString());
        database.update("videos", values, "rowid=" + video.id, null);
        video.properties = properties;
        AppInfo.logger.info("update video %s", video);
        return video;
    }

    /**
     * Find the next playable video after the given one, stepping through the
     * list by the given increment and skipping videos already in the set.
     *
     * @return can be null.
     */
    final synchronized VideoEntry findNextPlayable(VideoEntry video, Set skipped, int step) {
        VideoEntry found = null;
		int i;
		if (video != null) {
            // An entry no longer in the list restarts the search at the head.
            i = videos.indexOf(video);
            if (i < 0) {
                i = 0;
            }
        } else {
            i = 0;
        }

        i += step;
        if (skipped == null) {
            skipped = new HashSet();
        }
        // Visits each position at most once. The index wraps modulo the size, so with a step of 1
        // and 5 videos starting at index 3, the order is 4,0,1,2,3.
        for (int j = 0; j < videos.size(); j++) {
            VideoEntry candidate = (VideoEntry) videos.get(i % videos.size());
            if (!skipped.contains(candidate) && candidate.isMultiView()) {
                // The starting video is accepted even when it is not playable otherwise; any other
                // candidate must be downloaded or reachable over the network, and never bundled.
                if ((candidate == video) || ((candidate.isDownloaded() || Network.connected) && !candidate.isBundled())) {
                    found = candidate;
                    break;
                }
            }
            i += step;
        }
        return found;
    }

    /**
     * Add a listener for video list updates.
     *
     * <p>
     * The callbacks will be run in the UI thread.
     * </p>
     *
     * @param listener
     *            the listener to add.
     * @return a snapshot of the current list of videos.
     */
    public final synchronized List addListener(VideoListener listener) {
        listeners.add(listener);
        // The copy lets the caller read the list without holding the library lock; later changes
        // reach it only through the callbacks.
        return new ArrayList(videos);
    }

    /**
     * Initialize video list from a server catalog
     *
     * @param catalog
     *            catalog info with its video list
     */
    final synchronized void updateServerList(JsonObject catalog) {
        AppInfo.logger.info("update server list %s", catalog);

        HashSet listed = new HashSet();
        List entries = catalog.getList("videos");
        int i = 0;
        Iterator entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            JsonObject entry = (JsonObject) entryIterator.next();
            i++;
            // The counter also counts disabled entries, so a default sortkey reflects the entry's
            // position in the catalog file.
            if (entry.getBoolean("enabled", true)) {
                if (!entry.has("sortkey")) {
                    entry.put("sortkey", Integer.valueOf(i));
                }
                String[] formats = getSupportedFormats();
                String url = entry.getString("url");
                if (url == null) {
                    JsonObject formatUrls = entry.getObject("formats");
                    if (formatUrls != null) {
                        // The first format in best-first order that the entry offers wins. A
                        // direct "url" always takes precedence over the formats.
                        for (int j = 0; j < formats.length; j++) {
                            if (url != null) {
                                break;
                            }
                            url = formatUrls.getString(formats[j]);
                        }
                    }
                }
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    VideoEntry existing = (VideoEntry) videosByUri.get(uri);
                    if (existing == null) {
                        VideoEntry added = new VideoEntry(this, uri, entry);
                        insertVideo(added);
                        int index = insertSorted(videos, added);
                        videosByUri.put(uri, added);
                        Iterator listenerIterator = listeners.iterator();
                        while (listenerIterator.hasNext()) {
                            VideoListener listener = (VideoListener) listenerIterator.next();
                            Main.post(new AddedNotifier(this, listener, index, added));
                        }
                        listed.add(added);
                    } else {
                        // Probed media facts from the local copy are carried into the new catalog
                        // data, so a refresh does not erase them or cause a spurious change.
                        if (existing.properties.has("size")) {
                            entry.put("size", existing.properties.get("size"));
                            entry.put("layout", existing.properties.get("layout"));
                            entry.put("width", existing.properties.get("width"));
                            entry.put("height", existing.properties.get("height"));
                            entry.put("duration", existing.properties.get("duration"));
                        }
                        // Comparing the serialized JSON skips the database write and any change
                        // when nothing differs.
                        if (!existing.properties.toString().equals(entry.toString())) {
                            updateAttributes(existing, entry);
                        } else {
                            AppInfo.logger.info("no change: %s", entry);
                        }
                        listed.add(existing);
                    }
                }
            }
        }
        // Walking backwards keeps the lower indices valid while items are removed, and each
        // removal is reported at its own index.
        for (i = videos.size(); i > 0; i--) {
            VideoEntry video = (VideoEntry) videos.get(i - 1);
            // Only remote entries that are missing from this catalog are dropped; local and
            // bundled entries are never removed here.
            if (video.isRemote() && !listed.contains(video)) {
                if (preloadingVideo == video) {
                    preloader.close();
                    preloader = null;
                    preloadingVideo = null;
                }
                videos.remove(i - 1);
                videosByUri.remove(video.uri);
                database.delete("videos", "rowid=" + video.id, null);
                if (video == preloadingVideo) {
                    preloader.close();
                    preloader = null;
                    preloadingVideo = null;
                }
                // This deletes the downloaded files as well as the row.
                video.deleteFiles(true);
                Iterator listenerIterator = listeners.iterator();
                while (listenerIterator.hasNext()) {
                    VideoListener listener = (VideoListener) listenerIterator.next();
                    Main.post(new RemovedNotifier(this, listener, i - 1, video));
                }
            }
        }
        // The stored attributes are a copy without the video list, and CONFLICT_REPLACE on the uri
        // key keeps a single "atts" row.
        attributes = new JsonObject(catalog);
        attributes.remove("videos");
        ContentValues values = new ContentValues();
        values.put("uri", "atts");
        values.put("touched", Long.valueOf(System.currentTimeMillis()));
        values.put("data", attributes.toString());
        database.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AppInfo.logger.info("updated server list");
        lastUpdateTime = System.currentTimeMillis();
        // Preloading starts automatically only on an unmetered connection and only when no preload
        // is already running.
        if ((preloadingVideo == null) && (Network.connected) && (!Network.metered)) {
            startDownloadFrom(getFirstVideo());
        }
    }

    /**
     * Starting at the given video and following the play order, find the
     * first remote video that is not downloaded yet and start preloading it.
     */
    public final void startDownloadFrom(VideoEntry startingVideo) {
    	Set alreadyChecked = new HashSet();
    	VideoEntry curr = startingVideo;
    	// The set of checked entries makes findNextPlayable skip visited videos, so the loop ends
    	// after one pass even though the search wraps around.
    	while (curr != null) {
            if (curr.isRemote() && !curr.isDownloaded()) {
                curr.preload();
                break;
            }
    		alreadyChecked.add(curr);
        	curr = findNextPlayable(curr, alreadyChecked, 1);
    	}
    }

    /**
     * Initialize video list from a local directory
     *
     * @param dir
     *            the directory to scan.
     */
    public final synchronized void scanDirectory(File dir) {
        if ((dir.exists()) && (dir.isDirectory())) {
            String[] names = dir.list();
            // list() returns null when the directory cannot be read
            if (names == null) {
                return;
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (name.toLowerCase().endsWith(".mp4")) {
                    File file = new File(dir, name);
                    Uri uri = Uri.fromFile(file);
                    // A file that is already known is left untouched, so rescanning the same
                    // directory adds nothing.
                    if (videosByUri.get(uri) == null) {
                        VideoEntry video = new VideoEntry(this, uri, new JsonObject("size", file.length(), "title", name.substring(0, name.length() - 4)));
                        insertSorted(videos, video);
                        videosByUri.put(uri, video);
                        // Metadata probing is deferred to the main thread. The database row is
                        // written only after a successful probe, in PreviewLoader.
                        Main.postOnMain(new PreviewLoader(this, video));
                    }
                }
            }
        }
    }

    /**
     * Add a video bundled as a raw resource, with its optional title and
     * credits strings.
     */
    public final synchronized void addResource(String name) {
        Uri uri = Uri.parse("android.resource://" + AppInfo.packageName + "/raw/" + name);
        AppInfo.logger.info("resource %s -> %s", name, uri);
        // A bundled video already read from the database is not added again.
        if (videosByUri.get(uri) != null) {
            return;
        }
        VideoEntry video = new VideoEntry(this, uri, new JsonObject());
        video.probeMetadata();

        // getIdentifier returns 0 for a missing resource, so the title and credits strings are
        // both optional.
        int titleId = context.getResources().getIdentifier(name + "_title", "string", AppInfo.packageName);
        if (titleId != 0) {
            video.properties.put("title", context.getString(titleId));
        }

        int creditsId = context.getResources().getIdentifier(name + "_credits", "string", AppInfo.packageName);
        if (creditsId != 0) {
            video.properties.put("credits", context.getString(creditsId));
        }

        insertVideo(video);
        insertSorted(videos, video);
        videosByUri.put(uri, video);
        notifyUpdated(video);
        notifyTouched(video);
    }

    /**
     * Make sure that we have enough space for the given number of bytes,
     * deleting files of other remote videos if needed.
     *
     * @param needed
     *            the number of bytes needed.
     * @return true if we have enough space, false if we could not free the
     *         required space.
     */
    public final synchronized boolean ensureFreeSpace(VideoEntry video, long needed) {
        StatFs stat = new StatFs(directory.getAbsolutePath());
        long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        long available = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
        AppInfo.logger.info("check space needed=%s, avail=%s, total=%s", Utils.formatSize(needed), Utils.formatSize(available), Utils.formatSize(total));
        // The safety margin is counted against the free space. Example: needing 100 MiB with 120
        // MiB free is below 100+50, so 30 MiB is freed.
        if (FREE_SPACE_SAFETY_MARGIN + needed >= available) {
            AppInfo.logger.debug("freeing space needed=%s, avail=%s, total=%s", Utils.formatSize(needed), Utils.formatSize(available), Utils.formatSize(total));
            available += freeSpace(video, needed + FREE_SPACE_SAFETY_MARGIN - available);
        }
        // The final check leaves out the margin, so it can pass even when freeing fell short of
        // the margin.
        return available > needed;
    }

    /**
     * Free video file space by deleting old files.
     *
     * @param video
     *            the video whose files are kept.
     * @param needed
     *            how much space we need to free.
     * @return number of bytes freed.
     */
    private synchronized long freeSpace(VideoEntry video, long needed) {
        ArrayList candidates = new ArrayList();
        Iterator iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoEntry candidate = (VideoEntry) iterator.next();
            // The video being downloaded is excluded so that making room never deletes its own
            // files.
            if ((candidate.isRemote()) && (candidate != video)) {
                candidates.add(candidate);
            }
        }
        // The oldest timestamps come first. Deletion stops as soon as the target is met, so newer
        // downloads survive.
        Collections.sort(candidates, new PreloadOrderComparator());
        long freed = 0L;
        for (int i = 0; (i < candidates.size()) && (freed < needed); i++) {
            freed += ((VideoEntry) candidates.get(i)).deleteFiles(false);
        }
        AppInfo.logger.info("free space needed=%s, nvids=%d, freed=%s", Utils.formatSize(needed), candidates.size(), Utils.formatSize(freed));
        return freed;
    }

    /** @return number of videos in the library */
    public final synchronized int getCount() {
        return videos.size();
    }

    /**
     * Add a new video to the database.
     *
     * @param video
     *            the video to add.
     */
    final synchronized VideoEntry insertVideo(VideoEntry video) {
        AppInfo.logger.info("insert %s", video);
        ContentValues values = new ContentValues();
        values.put("uri", video.uri.toString());
        values.put("touched", Long.valueOf(System.currentTimeMillis()));
        values.put("data", video.properties.toString());
        video.id = database.insert("videos", null, values);
        return video;
    }

    /**
     * Add a remote video list to be kept in sync.
     *
     * @param url
     *            a remote video item list to cache locally.
     */
    public final void scheduleRefresh(String url) {
        // The catalog is refetched at most once an hour.
        ServerFile file = ServerFile.get(url, 3600000L);
        file.addObserver(new ServerListListener(this));
        refreshTasks.add(file);
    }

    /** @return number of downloaded videos */
    public final synchronized int getDownloadedCount() {
        int count = 0;
        Iterator iterator = videos.iterator();
        while (iterator.hasNext()) {
            VideoEntry video = (VideoEntry) iterator.next();
            if (video.isDownloaded()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Update 'touched' timestamp of a video.
     *
     * @param video
     *            video to touch.
     */
    final synchronized VideoEntry touchVideo(VideoEntry video) {
        ContentValues values = new ContentValues();
        video.timestamp = System.currentTimeMillis();
        values.put("touched", Long.valueOf(video.timestamp));
        database.update("videos", values, "rowid=" + video.id, null);
        AppInfo.logger.info("touch video %s", video);
        return video;
    }

    /** Notify listeners that a video was updated. */
    final synchronized void notifyUpdated(VideoEntry video) {
        int index = videos.indexOf(video);
        if (index >= 0) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                VideoListener listener = (VideoListener) iterator.next();
                Main.post(new ChangedNotifier(this, listener, index, video));
            }
        }
    }

    /** @return true if *all* videos are downloaded, false otherwise. */
    public final synchronized boolean isAllDownloaded() {
        boolean allDownloaded = false;
        if (videos.size() == 0) {
            allDownloaded = false;
        } else {
            allDownloaded = true;
            Iterator iterator = videos.iterator();
            while (iterator.hasNext()) {
                if (((VideoEntry) iterator.next()).isDownloaded()) {
                    continue;
                }
                allDownloaded = false;
                break;
            }
        }
        return allDownloaded;
    }

    /** @return percentage of download progress across all videos */
    public final synchronized float getProgress() {
        float progress;
        if (videos.size() == 0) {
            // An empty library reports 100 percent, so there is nothing left waiting to download.
            progress = 100.0F;
        } else {
            progress = 0.0F;
            for (VideoEntry video : (List<VideoEntry>) videos) {
            	progress += video.getDownloadProgress();
            }
            progress /= videos.size();
        }
        return progress;
    }

    /** Notify listeners that a video moved to a different position in the list. */
    final synchronized void notifyTouched(VideoEntry video) {
        int index = videos.indexOf(video);
        if (index >= 0) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                VideoListener listener = (VideoListener) iterator.next();
                Main.post(new MovedNotifier(this, listener, index, video));
            }
        }
    }

    /**
     * If a preload is running, wait until its media source is complete and then
     * close it; afterwards start downloading the next video that needs it.
     */
    public final void preloadNext() {
        if ((preloadingVideo != null) &&
            (preloader != null)) {
            // An unfinished preload is left running. This call then returns without starting
            // another download.
            if (!preloader.isComplete()) {
                return;
            }

            AppInfo.logger.info("completing preload %s", preloadingVideo);
            preloader.close();
            preloader = null;
            preloadingVideo = null;
        }
        startDownloadFrom(getFirstVideo());
    }

    /**
     * @return true if we have one or more pending tasks to refresh a remote
     *         server list file.
     */
    public final synchronized boolean hasRefreshTasks() {
        return refreshTasks.size() > 0;
    }

    /** Cancel server list download and refresh tasks. */
    public final synchronized void cancelRefreshTasks() {
        Iterator iterator = refreshTasks.iterator();
        while (iterator.hasNext()) {
            ServerFile file = (ServerFile) iterator.next();
            file.cancel();
        }
    }

    /** @return the supported video formats, best first. */
    private static synchronized String[] getSupportedFormats() {
        String[] arrayOfString;
        // The result is computed once per process; later config changes do not alter it.
        if (supportedFormats != null) {
            arrayOfString = supportedFormats;
        } else {
            // Selecting suitable resolutions
            if ((RemoteConfig.instance.isCompatible()) || (RemoteConfig.isTrial())) {

                // Below API 16 the list is empty, so catalog entries that only offer formats are
                // skipped.
                if (AppInfo.sdkVersion >= 19) {

                    // Atmos-specific audio support
                    if (RemoteConfig.instance.isAtmosCompatible()) {
                            supportedFormats = new String[] { "mobile-he-atmos", "mobile-he", "mobile-le" };
                    } else {
                        supportedFormats = new String[] { "mobile-he", "mobile-le" };
                    }
                } else if (AppInfo.sdkVersion >= 16) {
                    supportedFormats = new String[] { "mobile-le" };
                } else {
                    supportedFormats = new String[] { };
                }

                // Other devices only get the low-end format.
            } else {
                supportedFormats = new String[] { "mobile-le" };
            }

            if (supportedFormats.length > 0) {
                AppInfo.logger.debug("@@@@ model=%s, android=%d: video formats: %s%s", new Object[] { Build.MODEL, Integer.valueOf(AppInfo.sdkVersion), Utils.join(",", supportedFormats), RemoteConfig.isTrial() ? ", trial" : "" });
            } else {
                AppInfo.logger.warn("@@@@ model=%s, android=%d: no video formats supported", new Object[] { Build.MODEL, Integer.valueOf(AppInfo.sdkVersion) });
            }

            arrayOfString = supportedFormats;
        }
        return arrayOfString;
    }
}
