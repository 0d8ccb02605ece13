/*
 * Posted a second after each touch-down with the touch counter at that moment. A changed counter
 * means that touch has already been lifted.
 */
package com.landevia.cardboard;

final class TapRunnable implements Runnable {
    private JauntView view;
    private int tapId;

    TapRunnable(final JauntView view, final int tapId) {
        this.view = view;
        this.tapId = tapId;
    }

    @Override
    public final void run() {
        // still pressed on the same touch without moving: long press
        if (view.pressed && tapId == view.touchId && !view.moved
                && !view.multiTouch) {
            // Clearing pressed keeps the later ACTION_UP from also sending a tap.
            view.pressed = false;
            ((JauntActivity) view.getContext()).handleAction(
                    134217728);
        }
    }
}
