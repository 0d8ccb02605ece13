/*
 * Scheduled every 10 ms from onResume. Once the first frame has set started, it forwards the
 * activity's current head angles in degrees to the delegate and logs any failure.
 */
package com.landevia.cardboard;

import com.landevia.app.AppInfo;

import java.util.TimerTask;

final class SensorPollTask extends TimerTask {
    private JauntActivity activity;

    SensorPollTask(final JauntActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if (activity.started) {
                final float[] orientation = activity.getHeadOrientation();
                activity.appDelegate.handleOrientation(orientation[0],
                        orientation[1], orientation[2]);
            }
        } catch (final Throwable t) {
            AppInfo.logger.error(t);
        }
    }
}
