package com.landevia.media;

/**
 * Posted after ReaderThread logs a failure; it calls onRelease.
 */
final class ErrorNotifier implements Runnable {
    private ReaderThread reader;

    ErrorNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onRelease(reader.player);
    }
}
