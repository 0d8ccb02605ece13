package com.landevia.vr;

/** Refreshes a video item's thumbnail and labels after a video insertion. */
final class VideoLabelRefresher implements Runnable {

    /**
     * Does nothing if the item has no node when it runs.
     */
    private VideoItem item;

    VideoLabelRefresher(VideoCarousel owner, VideoItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        // The owner argument of the constructor is not kept.
        item.updateThumbnail().updateLabels();
    }
}
