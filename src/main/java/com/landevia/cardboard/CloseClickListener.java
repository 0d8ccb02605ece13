/*
 * Click handler for the upgrade screen's close control. It records a close event tagged with the
 * hashed device id, then opens JauntActivity and finishes the transition screen.
 */
package com.landevia.cardboard;

import android.content.Intent;
import android.view.View;

import com.landevia.app.EventTracker;

final class CloseClickListener implements View.OnClickListener {
    private TransitionActivity activity;
    private String zionDid;

    CloseClickListener(final TransitionActivity activity, final String zionDid) {
        this.activity = activity;
        this.zionDid = zionDid;
    }

    @Override
    public final void onClick(final View view) {
        EventTracker.track("close_app_upgrade", "zion_did", zionDid);
        activity.startActivity(new Intent(activity, JauntActivity.class));
        activity.finish();
    }
}
