package com.landevia.media;

/**
 * Reports rebuffering progress through onSeeked with false.
 */
final class BufferingUpdateTask implements Runnable {
    private ReaderThread reader;
    private double bufferedSeconds;

    BufferingUpdateTask(ReaderThread reader, double bufferedSeconds) {
        this.reader = reader;
        this.bufferedSeconds = bufferedSeconds;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onSeeked(this.reader.player, false, this.bufferedSeconds);
    }
}
