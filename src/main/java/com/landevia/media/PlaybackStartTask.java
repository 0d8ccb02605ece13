/*
 * Posted 500 ms after start for incomplete sources. Reports onPrepared unless the reader has
 * already finished seeking or the player is stopped.
 */
package com.landevia.media;

final class PlaybackStartTask implements Runnable {
    private ReaderThread reader;

    PlaybackStartTask(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        synchronized (this.reader) {
            if (!this.reader.prepared && !this.reader.player.stopped) {
                this.reader.player.listener.onPrepared(this.reader.player);
            }
        }
    }
}
