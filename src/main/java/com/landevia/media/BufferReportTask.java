package com.landevia.media;

/**
 * Reports prebuffer progress during the initial seek through onSeeked with true.
 */
final class BufferReportTask implements Runnable {
    private ReaderThread reader;
    private double bufferedSeconds;

    BufferReportTask(ReaderThread reader, double bufferedSeconds) {
        this.reader = reader;
        this.bufferedSeconds = bufferedSeconds;
    }

    @Override
    public final void run() {
        this.reader.player.listener.onSeeked(this.reader.player, true, this.bufferedSeconds);
    }
}
