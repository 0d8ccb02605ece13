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
     * @param paramContext
     *            the main activity context.
     * @param paramL
     *            name of the library, used for its directory and database file.
     */
    public VideoLibrary(Context paramContext, String paramL) {
        VideoEntry localVideoEntry;

        context = paramContext;
        listeners = new ArrayList();
        refreshTasks = new ArrayList();
        attributes = new JsonObject();
        directory = paramContext.getDir(paramL, Context.MODE_PRIVATE);
        directory.mkdir();
        // The file name carries its own "v3" tag, separate from DB_VERSION, so changing either one
        // has a different effect: the tag opens a new file, the version runs onUpgrade.
        database = new LibraryDbHelper(this, paramContext, paramL + "-video-library-" + "v3" + ".db", null, DB_VERSION).getWritableDatabase();
        videos = new ArrayList();
        videosByUri = new Hashtable();
        ArrayList localArrayList = new ArrayList();
        // The "atts" row holds the catalog attributes rather than a video, so every reader of this
        // table has to skip it by URI.
        Cursor localCursor = database.rawQuery("SELECT rowid, uri, touched, data FROM " + "videos", null);
		try {
			while (localCursor.moveToNext()) {
			    // getInt truncates the rowid to 32 bits before it is widened back to long.
			    long rowid = localCursor.getInt(0);
			    String str1 = localCursor.getString(1);
			    long l = localCursor.getLong(2);
			    String str2 = localCursor.getString(3);

			    try {
			        AppInfo.logger.info("rowid=%d, uri=%s, touched=%d, data=%s", new Object[] { Long.valueOf(rowid), str1, Long.valueOf(l), str2 });

			        // This check must come before VideoEntry parsing, because the "atts" row has
			        // no video data.
			        if (str1.equals("atts")) {
			            attributes = new JsonObject(str2);
			        } else {
			            localVideoEntry = new VideoEntry(this, rowid, Uri.parse(str1), l, new JsonObject(str2));
			            // A local entry whose file is gone is queued for deletion and kept out of
			            // the in-memory list.
			            if (localVideoEntry.isLocal() && !localVideoEntry.isDownloaded()) {
			                localArrayList.add(Long.valueOf(rowid));
			            }
			            else {
			                videosByUri.put(localVideoEntry.uri, localVideoEntry);
			                videos.add(localVideoEntry);
			            }

			            if (localVideoEntry.isRemote()) {
			                File localFile2 = localVideoEntry.getFile();
			                AppInfo.logger.info("%s: FILE=%s, exists=%s, complete=%s", new Object[] { localVideoEntry, localFile2, Boolean.valueOf(localFile2.exists()), Boolean.valueOf(localVideoEntry.isDownloaded()) });
			                // Partial download files for remote entries are dropped on every
			                // start, so an interrupted download always begins again from zero.
			                new File(directory, "download-" + localVideoEntry.id + ".mp4").delete();
			            }
			        }
			    }
			    catch (IOException localIOException) {
			        AppInfo.logger.warnException(localIOException);
			        localArrayList.add(Long.valueOf(rowid));
			    }
			}
		}
		finally {
			localCursor.close();
		}

        // Rows are deleted only after the cursor is closed, so the table never changes while it is
        // being read.
        if (localArrayList.size() > 0) {
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
                Long localLong = (Long) localIterator.next();
                database.delete("videos", new StringBuilder().append("rowid=").append(localLong).toString(), null);
            }
            AppInfo.logger.info("deleted %d entries", new Object[] { Integer.valueOf(localArrayList.size()) });
        }
        // The entries were added in database order, and this sort gives the play order that
        // insertSorted then keeps up.
        Collections.sort(videos);
        return;
    }

    /**
     * Inserts before the first element that does not sort before the new entry, so entries that
     * compare equal keep their arrival order. Returns the index, which listeners use as the
     * position. Example: orders [1,3,3] with a new 3 gives index 1.
     */
    private static int insertSorted(List paramList, VideoEntry paramVideoEntry) {
        int i = 0;
        while (i < paramList.size()) {
            if (((VideoEntry) paramList.get(i)).compareOrder(paramVideoEntry) >= 0) {
                paramList.add(i, paramVideoEntry);
                break;
            }
            else i++;
        }
        // Reached when nothing compared greater or equal, including an empty list, so the entry is
        // appended.
        if (i >= paramList.size()) {
            paramList.add(paramVideoEntry);
            i = paramList.size() - 1;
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
    public final synchronized VideoEntry getVideo(Uri paramURI) {
        // Only a URI not yet in the library goes through the file probe below; a known URI is
        // returned directly.
        VideoEntry localVideoEntry1 = (VideoEntry) videosByUri.get(paramURI);
        if (localVideoEntry1 == null) {
            String str1 = Utils.getFilePath(context, paramURI);
            if (str1 != null) {
                File localFile = new File(str1);
                if (localFile.exists()) {
                    String str2 = localFile.getName();
                    int i = str2.lastIndexOf('.');
                    // Requiring i > 0 keeps a dot-file such as ".mp4" from getting an empty title.
                    if (i > 0) {
                    	str2 = str2.substring(0, i);
                    }
                    VideoEntry localVideoEntry2 = new VideoEntry(this, paramURI, new JsonObject("size", Long.valueOf(localFile.length()), "title", str2));
                    // An entry whose probe fails is still returned to the caller, but it is never
                    // stored or announced.
                    if (localVideoEntry2.probeMetadata()) {
                        insertVideo(localVideoEntry2);
                        int j = insertSorted(videos, localVideoEntry2);
                        videosByUri.put(localVideoEntry2.uri, localVideoEntry2);
            			for (VideoListener listener : (List<VideoListener>) listeners) {
                            Main.post2(new InsertedNotifier(this, listener, j, localVideoEntry2));
                        }
                    }
                    localVideoEntry1 = localVideoEntry2;
                }
            }
        }
        return localVideoEntry1;
    }

    /**
     * @brief Update attributes for a video.
     *
     * @param paramVideoEntry
     *            video to update.
     * @param paramJsonObject
     *            copy of video metadata.
     */
    final synchronized VideoEntry updateAttributes(VideoEntry paramVideoEntry, JsonObject paramJsonObject) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("data", paramJsonObject.toString());
        database.update("videos", localContentValues, "rowid=" + paramVideoEntry.id, null);
        paramVideoEntry.properties = paramJsonObject;
        AppInfo.logger.info("update video %s", new Object[] { paramVideoEntry });
        return paramVideoEntry;
    }

    /**
     * Find the next playable video after the given one, stepping through the
     * list by the given increment and skipping videos already in the set.
     *
     * @return can be null.
     */
    final synchronized VideoEntry findNextPlayable(VideoEntry paramVideoEntry, Set paramSet, int paramInt) {
        VideoEntry localVideoEntry2 = null;
		int i;
		if (paramVideoEntry != null) {
            // An entry no longer in the list restarts the search at the head.
            i = videos.indexOf(paramVideoEntry);
            if (i < 0) {
                i = 0;
            }
        } else {
            i = 0;
        }

        i += paramInt;
        if (paramSet == null) {
            paramSet = new HashSet();
        }
        // Visits each position at most once. The index wraps modulo the size, so with a step of 1
        // and 5 videos starting at index 3, the order is 4,0,1,2,3.
        for (int j = 0; j < videos.size(); j++) {
            VideoEntry localVideoEntry1 = (VideoEntry) videos.get(i % videos.size());
            if (!paramSet.contains(localVideoEntry1) && localVideoEntry1.isMultiView()) {
                // The starting video is accepted even when it is not playable otherwise; any other
                // candidate must be downloaded or reachable over the network, and never bundled.
                if ((localVideoEntry1 == paramVideoEntry) || ((localVideoEntry1.isDownloaded() || Network.connected) && !localVideoEntry1.isBundled())) {
                    localVideoEntry2 = localVideoEntry1;
                    break;
                }
            }
            i += paramInt;
        }
        return localVideoEntry2;
    }

    /**
     * Add a listener for video list updates.
     *
     * <p>
     * The callbacks will be run in the UI thread.
     * </p>
     *
     * @param paramVideoListener
     *            the listener to add.
     * @return a snapshot of the current list of videos.
     */
    public final synchronized List addListener(VideoListener paramVideoListener) {
        listeners.add(paramVideoListener);
        // The copy lets the caller read the list without holding the library lock; later changes
        // reach it only through the callbacks.
        return new ArrayList(videos);
    }

    /**
     * Initialize video list from a server catalog
     *
     * @param paramJsonObject
     *            catalog info with its video list
     */
    final synchronized void updateServerList(JsonObject paramJsonObject) {
        AppInfo.logger.info("update server list %s", new Object[] { paramJsonObject });

        HashSet localHashSet = new HashSet();
        List localList = paramJsonObject.getList("videos");
        int i = 0;
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            JsonObject localJsonObject = (JsonObject) localIterator.next();
            i++;
            // The counter also counts disabled entries, so a default sortkey reflects the entry's
            // position in the catalog file.
            if (localJsonObject.getBoolean("enabled", true)) {
                if (!localJsonObject.has("sortkey")) {
                    localJsonObject.put("sortkey", Integer.valueOf(i));
                }
                String[] arrayOfString1 = getSupportedFormats();
                String str = localJsonObject.getString("url");
                if (str == null) {
                    JsonObject localJsonObject2 = localJsonObject.getObject("formats");
                    if (localJsonObject2 != null) {
                        // The first format in best-first order that the entry offers wins. A
                        // direct "url" always takes precedence over the formats.
                        for (int j = 0; j < arrayOfString1.length; j++) {
                            if (str != null) {
                                break;
                            }
                            str = localJsonObject2.getString(arrayOfString1[j]);
                        }
                    }
                }
                if (str != null) {
                    Uri localURI = Uri.parse(str);
                    VideoEntry localVideoEntry2 = (VideoEntry) videosByUri.get(localURI);
                    if (localVideoEntry2 == null) {
                        VideoEntry localVideoEntry3 = new VideoEntry(this, localURI, localJsonObject);
                        insertVideo(localVideoEntry3);
                        int l = insertSorted(videos, localVideoEntry3);
                        videosByUri.put(localURI, localVideoEntry3);
                        Iterator localIterator3 = listeners.iterator();
                        while (localIterator3.hasNext()) {
                            VideoListener localVideoListener2 = (VideoListener) localIterator3.next();
                            Main.post2(new AddedNotifier(this, localVideoListener2, l, localVideoEntry3));
                        }
                        localHashSet.add(localVideoEntry3);
                    } else {
                        // Probed media facts from the local copy are carried into the new catalog
                        // data, so a refresh does not erase them or cause a spurious change.
                        if (localVideoEntry2.properties.has("size")) {
                            localJsonObject.put("size", localVideoEntry2.properties.get("size"));
                            localJsonObject.put("layout", localVideoEntry2.properties.get("layout"));
                            localJsonObject.put("width", localVideoEntry2.properties.get("width"));
                            localJsonObject.put("height", localVideoEntry2.properties.get("height"));
                            localJsonObject.put("duration", localVideoEntry2.properties.get("duration"));
                        }
                        String localObject2 = localVideoEntry2.properties.toString();
                        String localObject3 = localJsonObject.toString();
                        // Comparing the serialized JSON skips the database write and any change
                        // when nothing differs.
                        if (!((String)localObject2).equals(localObject3)) {
                            updateAttributes(localVideoEntry2, localJsonObject);
                        } else {
                            AppInfo.logger.info("no change: %s", new Object[] { localJsonObject });
                        }
                        localHashSet.add(localVideoEntry2);
                    }
                }
            }
        }
        // Walking backwards keeps the lower indices valid while items are removed, and each
        // removal is reported at its own index.
        for (i = videos.size(); i > 0; i--) {
            VideoEntry localVideoEntry1 = (VideoEntry) videos.get(i - 1);
            // Only remote entries that are missing from this catalog are dropped; local and
            // bundled entries are never removed here.
            if (localVideoEntry1.isRemote() && !localHashSet.contains(localVideoEntry1)) {
                if (preloadingVideo == localVideoEntry1) {
                    preloader.close();
                    preloader = null;
                    preloadingVideo = null;
                }
                videos.remove(i - 1);
                videosByUri.remove(localVideoEntry1.uri);
                database.delete("videos", new StringBuilder().append("rowid=").append(localVideoEntry1.id).toString(), null);
                if (localVideoEntry1 == preloadingVideo) {
                    preloader.close();
                    preloader = null;
                    preloadingVideo = null;
                }
                // This deletes the downloaded files as well as the row.
                localVideoEntry1.deleteFiles(true);
                Iterator localIterator2 = listeners.iterator();
                while (localIterator2.hasNext()) {
                    VideoListener localVideoListener1 = (VideoListener) localIterator2.next();
                    Main.post2(new RemovedNotifier(this, localVideoListener1, i - 1, localVideoEntry1));
                }
            }
        }
        // The stored attributes are a copy without the video list, and CONFLICT_REPLACE on the uri
        // key keeps a single "atts" row.
        attributes = new JsonObject(paramJsonObject);
        attributes.remove("videos");
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("uri", "atts");
        localContentValues.put("touched", Long.valueOf(System.currentTimeMillis()));
        localContentValues.put("data", attributes.toString());
        database.insertWithOnConflict("videos", null, localContentValues, SQLiteDatabase.CONFLICT_REPLACE);
        AppInfo.logger.info("updated server list", new Object[0]);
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
     * @param paramFile
     *            the directory to scan.
     */
    public final synchronized void scanDirectory(File paramFile) {
        if ((paramFile.exists()) && (paramFile.isDirectory())) {
            String[] arrayOfString = paramFile.list();
            // list() returns null when the directory cannot be read
            if (arrayOfString == null) {
                return;
            }
            for (int i = 0; i < arrayOfString.length; i++) {
                String str1 = arrayOfString[i];
                if (str1.toLowerCase().endsWith(".mp4")) {
                    File localFile = new File(paramFile, str1);
                    Uri localURI = Uri.fromFile(localFile);
                    // A file that is already known is left untouched, so rescanning the same
                    // directory adds nothing.
                    if (videosByUri.get(localURI) == null) {
                        VideoEntry localVideoEntry = new VideoEntry(this, localURI, new JsonObject("size", Long.valueOf(localFile.length()), "title", str1.substring(0, str1.length() - 4)));
                        insertSorted(videos, localVideoEntry);
                        videosByUri.put(localURI, localVideoEntry);
                        // Metadata probing is deferred to the main thread. The database row is
                        // written only after a successful probe, in PreviewLoader.
                        Main.postOnMain(new PreviewLoader(this, localVideoEntry));
                    }
                }
            }
        }
        return;
    }

    /**
     * Add a video bundled as a raw resource, with its optional title and
     * credits strings.
     */
    public final synchronized void addResource(String paramString) {
        Uri localURI = Uri.parse("android.resource://" + AppInfo.packageName + "/raw/" + paramString);
        AppInfo.logger.info("resource %s -> %s", new Object[] { paramString, localURI });
        // A bundled video already read from the database is not added again.
        if (videosByUri.get(localURI) != null) {
            return;
        }
        VideoEntry localVideoEntry = new VideoEntry(this, localURI, new JsonObject());
        localVideoEntry.probeMetadata();

        // getIdentifier returns 0 for a missing resource, so the title and credits strings are
        // both optional.
        int j = context.getResources().getIdentifier(paramString + "_title", "string", AppInfo.packageName);
        if (j != 0) {
            localVideoEntry.properties.put("title", (Object) context.getString(j));
        }

        int k = context.getResources().getIdentifier(paramString + "_credits", "string", AppInfo.packageName);
        if (k != 0) {
            localVideoEntry.properties.put("credits", (Object) context.getString(k));
        }

        insertVideo(localVideoEntry);
        insertSorted(videos, localVideoEntry);
        videosByUri.put(localURI, localVideoEntry);
        notifyUpdated(localVideoEntry);
        notifyTouched(localVideoEntry);
    }

    /**
     * Make sure that we have enough space for the given number of bytes,
     * deleting files of other remote videos if needed.
     *
     * @param paramLong
     *            the number of bytes needed.
     * @return true if we have enough space, false if we could not free the
     *         required space.
     */
    public final synchronized boolean ensureFreeSpace(VideoEntry paramVideoEntry, long paramLong) {
        StatFs localStatFs = new StatFs(directory.getAbsolutePath());
        long l1 = localStatFs.getBlockCountLong() * localStatFs.getBlockSizeLong();
        long l2 = localStatFs.getFreeBlocksLong() * localStatFs.getBlockSizeLong();
        AppInfo.logger.info("check space needed=%s, avail=%s, total=%s", new Object[] { Utils.formatSize(paramLong), Utils.formatSize(l2), Utils.formatSize(l1) });
        // The safety margin is counted against the free space. Example: needing 100 MiB with 120
        // MiB free is below 100+50, so 30 MiB is freed.
        if (FREE_SPACE_SAFETY_MARGIN + paramLong >= l2) {
            AppInfo.logger.debug("freeing space needed=%s, avail=%s, total=%s", new Object[] { Utils.formatSize(paramLong), Utils.formatSize(l2), Utils.formatSize(l1) });
            l2 += freeSpace(paramVideoEntry, paramLong + FREE_SPACE_SAFETY_MARGIN - l2);
        }
        // The final check leaves out the margin, so it can pass even when freeing fell short of
        // the margin.
        return l2 > paramLong;
    }

    /**
     * Free video file space by deleting old files.
     *
     * @param paramVideoEntry
     *            the video whose files are kept.
     * @param paramLong
     *            how much space we need to free.
     * @return number of bytes freed.
     */
    private synchronized long freeSpace(VideoEntry paramVideoEntry, long paramLong) {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = videos.iterator();
        while (localIterator.hasNext()) {
            VideoEntry localVideoEntry = (VideoEntry) localIterator.next();
            // The video being downloaded is excluded so that making room never deletes its own
            // files.
            if ((localVideoEntry.isRemote()) && (localVideoEntry != paramVideoEntry)) {
                localArrayList.add(localVideoEntry);
            }
        }
        // The oldest timestamps come first. Deletion stops as soon as the target is met, so newer
        // downloads survive.
        Collections.sort(localArrayList, new PreloadOrderComparator());
        long l = 0L;
        for (int i = 0; (i < localArrayList.size()) && (l < paramLong); i++) {
            l += ((VideoEntry) localArrayList.get(i)).deleteFiles(false);
        }
        AppInfo.logger.info("free space needed=%s, nvids=%d, freed=%s", new Object[] { Utils.formatSize(paramLong), Integer.valueOf(localArrayList.size()), Utils.formatSize(l) });
        return l;
    }

    /** @return number of videos in the library */
    public final synchronized int getCount() {
        return videos.size();
    }

    /**
     * Add a new video to the database.
     *
     * @param paramVideoEntry
     *            the video to add.
     */
    final synchronized VideoEntry insertVideo(VideoEntry paramVideoEntry) {
        AppInfo.logger.info("insert %s", new Object[] { paramVideoEntry });
        ContentValues localContentValues = new ContentValues();
        String str = paramVideoEntry.uri.toString();
        localContentValues.put("uri", str);
        localContentValues.put("touched", Long.valueOf(System.currentTimeMillis()));
        localContentValues.put("data", paramVideoEntry.properties.toString());
        paramVideoEntry.id = database.insert("videos", null, localContentValues);
        return paramVideoEntry;
    }

    /**
     * Add a remote video list to be kept in sync.
     *
     * @param paramURL
     *            a remote video item list to cache locally.
     */
    public final void scheduleRefresh(String paramURL) {
        // The catalog is refetched at most once an hour.
        ServerFile localServerFile = ServerFile.get(paramURL, 3600000L);
        localServerFile.addObserver(new ServerListListener(this));
        refreshTasks.add(localServerFile);
    }

    /** @return number of downloaded videos */
    public final synchronized int getDownloadedCount() {
        int i = 0;
        Iterator localIterator = videos.iterator();
        while (localIterator.hasNext()) {
            VideoEntry localVideoEntry = (VideoEntry) localIterator.next();
            if (localVideoEntry.isDownloaded()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Update 'touched' timestamp of a video.
     *
     * @param paramVideoEntry
     *            video to touch.
     */
    final synchronized VideoEntry touchVideo(VideoEntry paramVideoEntry) {
        ContentValues localContentValues = new ContentValues();
        paramVideoEntry.timestamp = System.currentTimeMillis();
        localContentValues.put("touched", Long.valueOf(paramVideoEntry.timestamp));
        database.update("videos", localContentValues, "rowid=" + paramVideoEntry.id, null);
        AppInfo.logger.info("touch video %s", new Object[] { paramVideoEntry });
        return paramVideoEntry;
    }

    /** Notify listeners that a video was updated. */
    final synchronized void notifyUpdated(VideoEntry paramVideoEntry) {
        int i = videos.indexOf(paramVideoEntry);
        if (i >= 0) {
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                VideoListener localVideoListener = (VideoListener) localIterator.next();
                Main.post2(new ChangedNotifier(this, localVideoListener, i, paramVideoEntry));
            }
        }
    }

    /** @return true if *all* videos are downloaded, false otherwise. */
    public final synchronized boolean isAllDownloaded() {
        boolean bool = false;
        if (videos.size() == 0) {
            bool = false;
        } else {
            bool = true;
            Iterator localIterator = videos.iterator();
            while (localIterator.hasNext()) {
                if (((VideoEntry) localIterator.next()).isDownloaded()) {
                    continue;
                }
                bool = false;
                break;
            }
        }
        return bool;
    }

    /** @return percentage of download progress across all videos */
    public final synchronized float getProgress() {
        float f;
        if (videos.size() == 0) {
            // An empty library reports 100 percent, so there is nothing left waiting to download.
            f = 100.0F;
        } else {
            f = 0.0F;
            for (VideoEntry video : (List<VideoEntry>) videos) {
            	f += video.getDownloadProgress();
            }
            f /= videos.size();
        }
        return f;
    }

    /** Notify listeners that a video moved to a different position in the list. */
    final synchronized void notifyTouched(VideoEntry paramVideoEntry) {
        int i = videos.indexOf(paramVideoEntry);
        if (i >= 0) {
            Iterator localIterator = listeners.iterator();
            while (localIterator.hasNext()) {
                VideoListener localVideoListener = (VideoListener) localIterator.next();
                Main.post2(new MovedNotifier(this, localVideoListener, i, paramVideoEntry));
            }
        }
    }

    /**
     * If a preload is running, wait until its media source is seekable and then
     * close it; afterwards start downloading the next video that needs it.
     */
    public final void preloadNext() {
        if ((preloadingVideo != null) &&
            (preloader != null)) {
            // An unfinished preload is left running. This call then returns without starting
            // another download.
            if (!preloader.isSeekable()) {
                return;
            }

            AppInfo.logger.info("completing preload %s", new Object[] { preloadingVideo });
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
        Iterator localIterator = refreshTasks.iterator();
        while (localIterator.hasNext()) {
            ServerFile localServerFile = (ServerFile) localIterator.next();
            localServerFile.cancel();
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
