package com.landevia.media;

/**
 * Reports prebuffer progress during the initial seek through onBuffering with true.
 */
final class BufferReportTask implements Runnable {
    private ReaderThread reader;
    private double bufferedPercent;

    BufferReportTask(ReaderThread reader, double bufferedPercent) {
        this.reader = reader;
        this.bufferedPercent = bufferedPercent;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onBuffering(this.reader.player, true, this.bufferedPercent);
    }
}
