/*
 * Sleeps 100 ms and then, if the view is still paused, drains native idle commands, logs how many
 * ran and queues itself again on the view. Once onResume clears paused, the loop stops on its next
 * pass.
 */
package com.landevia.cardboard;

import com.landevia.app.AppInfo;

final class IdlePollRunnable implements Runnable {
    private JauntView view;

    IdlePollRunnable(final JauntView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100L);
            if (view.paused) {
                final int handled = JauntActivity.nativeIdleHandler();
                if (handled > 0) {
                    AppInfo.logger.log("handled %d idle commands", handled);
                }
                view.queueEvent(this);
            }
        } catch (final Throwable e) {
            AppInfo.logger.error(e);
        }
    }
}
