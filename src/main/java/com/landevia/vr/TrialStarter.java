/*
 * Runnable used as the incompatible-model dialog's action: it logs a "starttrial" event with the
 * device model, turns the trial flag on, then restarts the app.
 */
package com.landevia.vr;

import android.os.Build;

import com.landevia.app.EventTracker;
import com.landevia.app.RemoteConfig;

/** Starts the trial from the incompatible model dialog. */
final class TrialStarter implements Runnable {

    private VideoCarousel owner;

    TrialStarter(VideoCarousel owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        EventTracker.track("starttrial", "model", Build.MODEL);
        RemoteConfig.setTrial(true);
        ((LandeViaApp)owner.context).restartApp();
    }
}
