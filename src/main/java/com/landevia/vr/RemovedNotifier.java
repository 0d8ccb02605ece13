/*
 * Carries one removal event: the constructor captures the listener, the entry's former position
 * and the entry, and run(), posted by updateServerList, calls onRemoved.
 */
package com.landevia.vr;

/** Holds a VideoListener.onRemoved() callback for the main thread. */
final class RemovedNotifier implements Runnable {
    private VideoListener listener;
    private int index;
    private VideoEntry item;

    RemovedNotifier(VideoLibrary library, VideoListener listener, int index, VideoEntry item) {
        this.listener = listener;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        listener.onRemoved(index, item);
    }
}
