/*
 * Runnable used as the update dialog's action: it logs, starts the app's stored update intent,
 * then ends the process with System.exit(0).
 */
package com.landevia.vr;

final class UpdateLauncher implements Runnable {

    private VideoCarousel owner;

    UpdateLauncher(VideoCarousel owner) {
        this.owner = owner;
    }

    //
    // Runnable
    //

    @Override
    public final void run() {
        owner.log.info("launch update activity");
        ((LandeViaApp) owner.context).activity.startActivity(((LandeViaApp) owner.context).updateIntent);
        System.exit(0);
    }

}
