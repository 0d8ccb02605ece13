package com.landevia.media;

/**
 * Posted once the source first reports ready; it calls onError.
 */
final class StartedNotifier implements Runnable {
    private ReaderThread reader;

    StartedNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        reader.player.listener.onError(reader.player);
    }
}
