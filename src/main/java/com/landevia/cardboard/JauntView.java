/*
 * Cardboard view that turns touch input into yaw drags and action codes for its JauntActivity.
 * Touch-down posts a TapRunnable for long presses, moves shift the yaw through the VRProvider, and
 * ACTION_UP classifies a tap or a vertical swipe. TapRunnable reads pressed, moved, multiTouch and
 * touchId a second later.
 */
package com.landevia.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.landevia.app.Main;
import com.landevia.vr.VRProvider;

public class JauntView extends CardboardView {

    /**
     * moved marks a drag beyond 10 px on both axes, and multiTouch marks a second finger; both
     * reset on each ACTION_DOWN.
     */
    boolean moved, multiTouch;
    boolean pressed;
    int touchId;

    VRProvider vrProvider;
    private float lastX, downX, downY;
    private ScaleGestureDetector scaleDetector;
    boolean paused;

    public JauntView(final Context context) {
        this(context, null);
    }

    public JauntView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused must already be true when the poller checks it, or the poller stops at once.
        paused = true;
        queueEvent(new IdlePollRunnable(this));
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                moved = multiTouch = false;
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                Main.postDelayed(new TapRunnable(this, touchId),
                        1000);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    final float deltaX = event.getX() - downX;
                    final float deltaY = event.getY() - downY;
                    // Both axes must exceed 10 px, so a purely horizontal drag leaves moved false
                    // and ACTION_UP relies on its 40 px check instead.
                    if (Math.abs(deltaX) > 10 && Math.abs(deltaY) > 10) {
                        moved = true;
                    }
                    if (!multiTouch) {
                        if (lastX != event.getX() && vrProvider != null) {
                            // Every 15 px of horizontal motion turns the yaw by one degree; for
                            // example, a 30 px step adds 2.
                            vrProvider.setYawOffset((event.getX() - lastX) / 15);
                            lastX = event.getX();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && !multiTouch) {
                    touchId++;
                    final float deltaX = event.getX() - downX;
                    final float deltaY = event.getY() - downY;
                    // The swipe threshold is a quarter of the view height, with a minimum of 80
                    // px. A 1920 px tall view needs more than 480 px, so deltaY 500 with deltaX
                    // 100 sends the downward code 16777216.
                    final float size = Math.max(80, getHeight() / 4);
                    if (moved || Math.abs(deltaX) >= 40 || Math.abs(deltaY) >= 40) {
                        // vertical swipes
                        if (Math.abs(deltaY) > size && deltaY > Math.abs(deltaX)) {
                            ((JauntActivity) getContext()).handleAction(
                                    16777216);
                        } else if (Math.abs(deltaY) > size && deltaY < -Math.abs(deltaX)) {
                            ((JauntActivity) getContext()).handleAction(
                                    8388608);
                        }
                    } else {
                        // tap
                        ((JauntActivity) getContext()).handleAction(
                                4194304);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;

                break;
        }

        return true;
    }
}
