/*
 * Logs and calls onResume. ReaderThread posts it when it leaves its rebuffering wait after a read
 * timeout.
 */
package com.landevia.media;

import com.landevia.app.AppInfo;

final class ResumeNotifier implements Runnable {
    private ReaderThread reader;

    ResumeNotifier(ReaderThread reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        AppInfo.logger.log("post continue");
        reader.player.listener.onResume(reader.player);
    }
}
