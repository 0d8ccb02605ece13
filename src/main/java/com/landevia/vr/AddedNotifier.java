package com.landevia.vr;

/** Holds a VideoListener.onInserted() callback for the main thread. */
final class AddedNotifier implements Runnable {
    private VideoListener listener;
    private int index;
    private VideoEntry item;

    AddedNotifier(VideoLibrary library, VideoListener paramVideoListener, int paramInt, VideoEntry paramVideoEntry) {
        listener = paramVideoListener;
        index = paramInt;
        item = paramVideoEntry;
    }

    @Override
    public final void run() {
        // The index is the one captured when the notifier was posted, so it can be out of date by
        // the time this runs.
        listener.onInserted(index, item);
    }
}
