/*
 * Carries one move event: the constructor captures the listener, new position and entry, and
 * run(), posted through Main.post by notifyTouched, calls onMoved.
 */
package com.landevia.vr;

/** Holds a VideoListener.onMoved() callback for the main thread. */
final class MovedNotifier implements Runnable {
    private VideoListener listener;
    private int index;
    private VideoEntry item;

    MovedNotifier(VideoLibrary library, VideoListener listener, int index, VideoEntry item) {
        this.listener = listener;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        listener.onMoved(index, item);
    }
}
