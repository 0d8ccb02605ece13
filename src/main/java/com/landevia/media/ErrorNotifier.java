package com.landevia.media;

/**
 * Posted after ReaderThread logs a failure; it calls onError.
 */
final class ErrorNotifier implements Runnable {
    private ReaderThread reader;

    ErrorNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onError(reader.player);
    }
}
