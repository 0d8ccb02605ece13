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
    public final void handleIntent(Intent intent) {
        // A new splash scene is created for each intent after the base handling.
        super.handleIntent(intent);
        splashScene = new SplashScene(this);
        showScene(splashScene, null);
    }
}
