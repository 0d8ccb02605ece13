/*
 * Logs and ends the whole process; JauntActivity.finish posts it two seconds after finishing.
 */
package com.landevia.cardboard;

import com.landevia.app.AppInfo;

final class ExitRunnable implements Runnable {
    ExitRunnable(final JauntActivity activity) {
    }

    @Override
    public final void run() {
        AppInfo.logger.log("forced exit");
        System.exit(0);
    }
}
