/*
 * Tracks a pinch gesture for the view. onScaleBegin resets the factor to 1, onScale multiplies in
 * each step, and onScaleEnd turns the product into a zoom action.
 */
package com.landevia.cardboard;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private JauntView view;
    private float scaleFactor;

    ScaleListener(final JauntView jauntView) {
        view = jauntView;
    }

    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        scaleFactor *= detector.getScaleFactor();
        return true;
    }

    @Override
    public final boolean onScaleBegin(final ScaleGestureDetector detector) {
        scaleFactor = 1.0f;
        return true;
    }

    @Override
    public final void onScaleEnd(final ScaleGestureDetector detector) {
        // The thresholds leave a dead zone: a pinch totalling 1.05 sends nothing, 1.2 zooms in and
        // 0.8 zooms out.
        if (scaleFactor > 1.1) {
            // zoom in
            ((JauntActivity) view.getContext()).handleAction(
                    268435456);
        } else if (scaleFactor < 0.9) {
            // zoom out
            ((JauntActivity) view.getContext()).handleAction(
                    536870912);
        }
    }
}
