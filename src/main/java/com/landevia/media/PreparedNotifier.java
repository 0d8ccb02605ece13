package com.landevia.media;

/**
 * Marks the player prepared on the posted thread, then calls onReady.
 */
final class PreparedNotifier implements Runnable {
    private ReaderThread reader;

    PreparedNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        reader.player.prepared = true;
        reader.player.listener.onReady(reader.player);
    }
}
