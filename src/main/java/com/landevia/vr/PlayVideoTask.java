package com.landevia.vr;

/**
 * Runs playback of one video on the video player; the owner supplies the app context.
 */
final class PlayVideoTask implements Runnable {

    private VideoCarousel owner;
    private VideoEntry video;
    private String title;
    /**
     * Stored in the order the constructor receives them, and passed to playWithIntro in that order.
     */
    private boolean autoStart;
    private boolean showTitle;

    PlayVideoTask(VideoCarousel owner, VideoEntry video, String title, boolean autoStart, boolean showTitle) {
        this.owner = owner;
        this.video = video;
        this.title = title;
        this.autoStart = autoStart;
        this.showTitle = showTitle;
    }

    //
    // Runnable
    //

    @Override
    public final void run() {
        ((LandeViaApp) owner.context).videoPlayer.playWithIntro(video, title, autoStart, showTitle);
    }

}
