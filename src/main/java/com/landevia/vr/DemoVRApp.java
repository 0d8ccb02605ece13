package com.landevia.vr;

import android.app.Activity;
import android.content.Intent;

/**
 * App variant that shows the splash scene on every incoming intent.
 */
public class DemoVRApp extends BaseVRApp {

    private SplashScene splashScene;

    public DemoVRApp(Activity activity, VRProvider vrProvider) {
        super(activity, vrProvider);
    }

    @Override
    public final void onCreate(Intent intent) {
        // A new splash scene is created for each intent after the base handling.
        super.onCreate(intent);
        splashScene = new SplashScene(this);
        pushScreen(splashScene, null);
    }

    /**
     * Looking down on the splash plays the intro, then the first video at once, as the intro
     * screen's tap does (the splash's panels fade out and its steps stop); with no video it shows
     * the no-video dialog.
     */
    final void startPlayback() {
        final VideoEntry entry = library.getFirstVideo();
        if (entry == null) {
            splashScene.showNoVideo();
        } else {
            long now = System.currentTimeMillis();
            splashScene.logoPanel.fadeAlpha(0, now, 500);
            splashScene.subtitlePanel.fadeAlpha(0, now, 500);
            pushScreen(videoPlayer, new Runnable() {
                @Override
                public void run() {
                    videoPlayer.playWithIntro(entry, entry.getTitle(), true, false);
                }
            });
        }
    }
}
