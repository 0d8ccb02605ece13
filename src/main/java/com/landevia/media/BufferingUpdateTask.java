/*
 * Forwards one buffered percentage, with the player, to the listener. ReaderThread posts one on
 * each 200 ms round of its rebuffering wait.
 */
package com.landevia.media;

/**
 * Reports rebuffering progress through onBuffering with false.
 */
final class BufferingUpdateTask implements Runnable {
    private ReaderThread reader;
    private double bufferedPercent;

    BufferingUpdateTask(ReaderThread reader, double bufferedPercent) {
        this.reader = reader;
        this.bufferedPercent = bufferedPercent;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onBuffering(this.reader.player, false, this.bufferedPercent);
    }
}
