package com.landevia.media;

/**
 * Posted once the source is first complete; it calls onComplete.
 */
final class CompleteNotifier implements Runnable {
    private ReaderThread reader;

    CompleteNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        // The player and its listener are read when the task runs, not when it is posted.
        reader.player.listener.onComplete(reader.player);
    }
}
