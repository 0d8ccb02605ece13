package com.landevia.media;

/**
 * Posted when any video sink reaches end of stream; it calls onFinished.
 */
final class VideoEndNotifier implements Runnable {
    private VideoThread thread;

    VideoEndNotifier(VideoThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        thread.player.listener.onFinished(thread.player);
    }
}
