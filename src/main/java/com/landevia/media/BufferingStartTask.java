package com.landevia.media;

/**
 * Reports the start of rebuffering through onSeeked, unless the playing flag is already set again.
 */
final class BufferingStartTask implements Runnable {
    private ReaderThread reader;
    private double bufferedSeconds;

    BufferingStartTask(ReaderThread reader, double bufferedSeconds) {
        this.reader = reader;
        this.bufferedSeconds = bufferedSeconds;
    }

    @Override
    public final void run() {
        if (!this.reader.player.playing) {
            this.reader.player.listener.onSeeked(this.reader.player, false, this.bufferedSeconds);
        }
    }
}
