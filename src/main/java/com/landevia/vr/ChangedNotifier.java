/*
 * Carries one change event: the constructor captures the listener, position and entry, and run(),
 * posted through Main.post by notifyUpdated, calls onChanged with them.
 */
package com.landevia.vr;

/** Holds a VideoListener.onChanged() callback for the main thread. */
final class ChangedNotifier implements Runnable {
    private VideoListener listener;
    private int index;
    private VideoEntry item;

    ChangedNotifier(VideoLibrary library, VideoListener listener, int index, VideoEntry item) {
        this.listener = listener;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void run() {
        listener.onChanged(index, item);
    }
}
