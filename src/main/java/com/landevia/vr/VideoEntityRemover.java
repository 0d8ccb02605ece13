package com.landevia.vr;

/** Removes a video item's node from the carousel. */
final class VideoEntityRemover implements Runnable {

    /**
     * Runs after the fade-out; the item is already gone from the carousel list.
     */
    private VideoItem item;

    VideoEntityRemover(VideoItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.owner.videoRoot.removeNode(item.node);
    }
}
