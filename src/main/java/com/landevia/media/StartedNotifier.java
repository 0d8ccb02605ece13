package com.landevia.media;

/**
 * Posted once the source first reports ready; it calls onComplete.
 */
final class StartedNotifier implements Runnable {
    private ReaderThread reader;

    StartedNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        reader.player.listener.onComplete(reader.player);
    }
}
