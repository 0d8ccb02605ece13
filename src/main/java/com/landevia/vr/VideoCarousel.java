package com.landevia.vr;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;

import com.landevia.app.EventTracker;
import com.landevia.app.Main;
import com.landevia.app.Network;
import com.landevia.app.Preferences;
import com.landevia.app.RemoteConfig;
import com.landevia.app.AppInfo;
import com.landevia.preview.jackwhite.R;

import java.util.ArrayList;
import java.util.List;

/** Carousel scene listing the available videos. */
final class VideoCarousel extends Scene implements VideoListener {

    NodeGroup videoRoot;
    ArrayList<VideoItem> videoItems;
    int currentIndex;
    Bitmap placeholderBitmap;
    final LandeViaApp context;

    TexturePanel cloudMaterial;
    TexturePanel sdcardMaterial;

    private boolean isCentered;
    private long lastSwipeTime;
    private Node carousel;

    private Node messageText;

    /**
     * If lastUri matches a loaded video, that row becomes current; otherwise the first row is.
     */
    VideoCarousel(LandeViaApp context, Uri lastUri) {
        super(context);
        this.context = context;

        placeholderBitmap = ((BitmapDrawable) context.activity.getResources().getDrawable(R.drawable.placeholder)).getBitmap();

        // Rebuild, then fill in the videos
        this.currentIndex = 0;
        videoItems = new ArrayList<VideoItem>();

        // Background sky dome
        PanoramaNode node = new PanoramaNode(new TexturePanel().setTextureUnit(R.drawable.sky), 1);
        node.rotateXY(0, 180, 0);
        node.updateFrame();
        rightGroup.addNode(node);

        // Prepare materials
        cloudMaterial = new TexturePanel().setTextureUnit(R.drawable.cloud);
        sdcardMaterial = new TexturePanel().setTextureUnit(R.drawable.sdcard);

        // Ground suface
        rightGroup.addNode(new PanelNode(0.01f).
                setTextureUnit(R.drawable.floor).
                rotateXY(90, 0, 0).
                translateBy(0, 0, -3));

        // Video carousel
        videoRoot = new NodeGroup();
		float panoRadius = 10;
		float panoHeight = 3;
        carousel = new CylinderNode(new TexturePanel().setTextureUnit(R.drawable.wall), panoRadius, panoHeight);
        rightGroup.addNode(new NodeGroup().
                addNode(carousel).
                addNode(videoRoot).
                translateYZ(0, 0, -14));

        // Populate videos
        long start = System.currentTimeMillis();
        // Passing this registers the carousel for insert, change and remove callbacks, which shift
        // videoItems by index.
        List<VideoEntry> videos = context.library.addListener(this);
        for (int i = 0; i < videos.size(); i++) {
            videoItems.add(new VideoItem(this, videos.get(i)));
        }

        // If we came back from playing a video, position there
        if (lastUri != null) {
            for (int j = 0; j < videoItems.size(); j++) {
                if (videoItems.get(j).video.uri.equals(lastUri)) {
                    currentIndex = j;
                    break;
                }
            }
        }

        // Initialize nodes, defaulting to top level
        for (int i = currentIndex - 3; i <= currentIndex + 3; i++) {
            if (i >= 0 && i < videoItems.size()) {
                videoItems.get(i).initialize(i);
            }
        }

        // Initialize status message or highlight initial row
        if (videoItems.size() == 0) {
            updateEmptyMessage();
        } else {
            videoItems.get(currentIndex).setHighlighted(true);
        }
    }

    /** Show or hide status text. */
    private void updateEmptyMessage() {
        // The message is built once, so the network note reflects the state when it was first
        // shown.
        if (videoItems.size() == 0) {

            // The message is created once and reused afterwards
            if (messageText == null) {
                String message = getString(R.string.no_videos_found);
                if (!Network.connected) {
                    message += "\n" + getString(R.string.no_network_found);
                }
                messageText = new PanelNode(0.003f).setText(message).translateBy(0, 0, -3.8f);
                rightGroup.addNode(messageText);
            }
            messageText.fadeAlpha(1, System.currentTimeMillis(), 1000);
        } else {
            // Having any item at all should fade the message
            messageText.fadeAlpha(0, System.currentTimeMillis(), 200);
        }
    }

    /**
     * Input is ignored until the head has been centred (pitch under 25, yaw under 20); onResume
     * clears that flag each time the carousel becomes current.
     */
    @Override
    final void onOffset(float yaw, float pitch, float roll) {

        // If it is centered, enable input after everything
        if (!isCentered) {
            isCentered = Math.abs(pitch) < 25 && Math.abs(yaw) < 20;
        } else {

            // If haven't looked down
            if (Math.abs(pitch) < 25) {

                // Launch update installer if needed
                if (context.updateAvailable) {
                    context.updateAvailable = false;
                    context.showSimpleDialog(getString(R.string.update_available), new UpdateLauncher(this));
                    // The dialog takes over this offset update, so no swipe is processed with it.
                    return;
                }

                // If not locked out
                long now = System.currentTimeMillis();
                // Turning more than 40 degrees scrolls faster: 500 ms lockout and animation
                // instead of 1000 ms lockout and 750 ms animation.
                boolean quick = Math.abs(yaw) > 40;
                if (lastSwipeTime < now - (quick ? 500 : 1000)) {

                    // If looked left past a small threshold
                    if (yaw > -65 && yaw < -22) {
                        scrollToIndex(currentIndex - 1, quick ? 500 : 750);
                        lastSwipeTime = now;
                    } else if (yaw < 65 && yaw > 22) {

                        // If looked right past a small threshold
                        scrollToIndex(currentIndex + 1, quick ? 500 : 750);
                        lastSwipeTime = now;
                    }
                }
            }
        }
    }

    /**
     * Clamps newIndex to the list, rotates the wall by 12 degrees per step and persists the new
     * current video's uri.
     */
    final void scrollToIndex(int newIndex, int delay) {
        if (newIndex != currentIndex) {
            newIndex = Math.max(0, Math.min(newIndex, videoItems.size() - 1));

            if (currentIndex >= 0 && currentIndex < videoItems.size()) {
                videoItems.get(currentIndex).setHighlighted(false);
            }

            // delta uses the clamped index, e.g. from 2 to 5 gives delta 3 and a 36 degree wall
            // turn.
            int delta = newIndex - currentIndex;
            currentIndex = newIndex;
            long now = System.currentTimeMillis();
            // Every animation in this scroll shares this start time, so the wall and rows move
            // together.
            now += 50; // Start the animations slightly ahead

            // Scroll video row to its new location
            float newY = delta * 360.0f / 30.0f;
            carousel.rotateBy(0,
                    newY,
                    0, now, delay);

            // Move other videos to their slots
            for (int i = 0; i < videoItems.size(); i++) {
                videoItems.get(i).moveToSlot(i, now, delay);
            }

            // Highlight title text on new row
            if (currentIndex < videoItems.size()) {
                videoItems.get(currentIndex).setHighlighted(true);
                Preferences.instance.put("video", videoItems.get(currentIndex).video.uri.toString());
            }
        }
    }

    //
    // VideoListener
    //

    @Override
    public final void onInserted(int index, VideoEntry video) {
        log.info("onVideoAdd index=%d, video=%s", index, video);
        long now = System.currentTimeMillis();
        VideoItem newItem = new VideoItem(this, video);
        videoItems.add(index, newItem);

        // Increment the current index if new position is before us
        // Don't do it if we happen to be on the last video
        if (index <= currentIndex && currentIndex + 1 < videoItems.size()) {
            ++currentIndex;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            // The new row snaps to its slot at once; existing rows glide over 500 ms.
            videoItems.get(i).moveToSlot(i, now, i == index ? 0 : 500);
        }
        if (index == currentIndex) {
            // Also highlight the new current video
            videoItems.get(currentIndex).setHighlighted(true);

        }

        if (videoItems.size() == 1) {
            // This was the first video, we need to remove "no videos" message
            updateEmptyMessage();
        }

        // Update only the labels after a timeout
        Main.postDelayed(new VideoLabelRefresher(this, newItem), 500);
    }

    @Override
    public final void onChanged(int index, VideoEntry video) {
        log.info("onVideoUpdate index=%d, video=%s", index, video);
        videoItems.get(index).updateLabels();
    }

    @Override
    public final void onMoved(int index, VideoEntry video) {
        log.info("onVideoThumbnail index=%d, video=%s", index, video);
        videoItems.get(index).updateThumbnail();
    }

    @Override
    public final void onRemoved(int index, VideoEntry video) {
        log.info("onVideoDelete index=%d, video=%s", index, video);
        final long now = System.currentTimeMillis();

        // The item leaves the list now, but its node stays in the scene until the 500 ms fade
        // ends.
        VideoItem item = videoItems.get(index);
        if (item.node != null) {
            item.node.fadeAlpha(0, now, 500);
            // Remove the node only after it has faded out
            Main.postDelayed(new VideoEntityRemover(item), 500);
        }
        videoItems.remove(index);
        boolean removedCurrent = index == currentIndex;

        // Decrement the current index if new position is before us, or the current last row left
        if (index < currentIndex || currentIndex == videoItems.size() && currentIndex > 0) {
            --currentIndex;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            videoItems.get(i).moveToSlot(i, now, 500);
        }
        // When the current row itself was removed, the row now at currentIndex is highlighted.
        if (removedCurrent && videoItems.size() > 0) {
            videoItems.get(currentIndex).setHighlighted(true);
        }

        if (videoItems.size() == 0) {
            updateEmptyMessage();
        }
    }

    //
    // Gesture listeners
    //

    @Override
    final boolean onGesture(int gesture) {
        boolean handled = true;
        switch (gesture) {
            case 256:
                context.showGoodbye();
                break;
            default:
                handled = super.onGesture(gesture);
                break;
        }
        return handled;
    }

    @Override
    final void onLookDown() {
        context.showGoodbye();
    }

    @Override
    final void onLeanLeft() {
        if (currentIndex > 0) {
            scrollToIndex(currentIndex - 1, 500);
        } else {
            context.vibrate();
        }
    }

    @Override
    final void onLeanRight() {
        if (currentIndex < videoItems.size() - 1) {
            scrollToIndex(currentIndex + 1, 500);
        } else {
            context.vibrate();
        }
    }

    @Override
    final void onResume() {
        isCentered = false;
    }

    @Override
    final void onTouch() {

        // Recheck compatibility at most once a day
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours; the timestamp is stored before checking, so the dialog shows at
        // most once a day.
        if (now - Preferences.instance.getLong("compat", 0) > 86400000L) {
            Preferences.instance.put("compat", now);
            // Neither compatible nor in trial
            if (!RemoteConfig.instance.isCompatible() && !RemoteConfig.isTrial()) {
                String message = getString(R.string.incompatible).replace("{model}", Build.MODEL).replace("{version}", AppInfo.displayVersion);
                EventTracker.track("compatibility", "model", Build.MODEL);
                ((LandeViaApp) context).showDialogWithActions(message, R.layout.dialog, null, null, new TrialStarter(this));
                return;
            }
        }

        // Check if currently looking at the current video
        float[] angles = context.getHeadOrientation();
        // Plays only when centred and facing within 45 degrees of the current row; otherwise
        // signals an edge.
        if (currentIndex >= 0 && currentIndex < videoItems.size() && isCentered && Math.abs(angles[0]) < 45) {

            VideoEntry video = videoItems.get(currentIndex).video;

            // A remote video that is not downloaded needs the network to play.
            if (video.isRemote() && !video.isDownloaded() && !Network.connected) {
                String message = getString(R.string.no_network_warning);
                context.showSimpleDialog(message, null);
            } else {
                // Play now
                playVideo(video, video.getTitle(), video.isMultiView(), false);
            }
        } else {
            context.vibrate();
        }
    }

    @Override
    final void onSwipeUp() {
        context.setYawOffset(context.getHeadOrientation()[0]);
    }

    /**
     * Playback runs on the video player rather than the calling thread.
     */
    final void playVideo(VideoEntry video, String title, boolean multiEye, boolean fade) {
        context.pushScreen(context.videoPlayer, new PlayVideoTask(this, video, title, multiEye, fade));
    }

}
