package com.landevia.media;

/**
 * Reports the start of rebuffering through onBuffering, unless the playing flag is already set again.
 */
final class BufferingStartTask implements Runnable {
    private ReaderThread reader;
    private double bufferedPercent;

    BufferingStartTask(ReaderThread reader, double bufferedPercent) {
        this.reader = reader;
        this.bufferedPercent = bufferedPercent;
    }

    @Override
    public final void run() {
        if (!this.reader.player.playing) {
            this.reader.player.listener.onBuffering(this.reader.player, false, this.bufferedPercent);
        }
    }
}
