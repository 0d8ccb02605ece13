/*
 * Carries one insertion event for a file found by getVideo: the constructor captures the listener,
 * position and entry, and run(), posted through Main.post, calls onInserted.
 */
package com.landevia.vr;

/** Holds a VideoListener.onInserted() callback for the main thread. */
final class InsertedNotifier implements Runnable {
    private VideoListener listener;
    private int index;
    private VideoEntry item;

    InsertedNotifier(VideoLibrary library, VideoListener listener, int index, VideoEntry item) {
        this.listener = listener;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        listener.onInserted(index, item);
    }
}
