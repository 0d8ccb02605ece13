/*
 * Posted once by the first onNewFrame. It creates and then resumes the app delegate with the
 * activity's launching intent.
 */
package com.landevia.cardboard;

final class InitRunnable implements Runnable {
    private JauntActivity activity;

    InitRunnable(final JauntActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.appDelegate.onCreate(activity.getIntent());
        activity.appDelegate.onResume();
    }
}
