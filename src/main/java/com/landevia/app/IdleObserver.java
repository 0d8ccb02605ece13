package com.landevia.app;

/**
 * Wakes one thread waiting on ServerFile.files when the observed value becomes true (network idle,
 * connected, or the app in the foreground).
 */
final class IdleObserver implements Observer {
    @Override
    public final void onChanged(final Object value) {
        // A false value, or any change that is not true, wakes no one.
        if (((Boolean) value)) {
            // notify must be called while holding the monitor of the same object the waiter uses.
            synchronized (ServerFile.files) {
                ServerFile.files.notify();
            }
        }
    }
}
