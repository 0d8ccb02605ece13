/*
 * Click handler for the upgrade screen's background image. It opens the store URL with ACTION_VIEW
 * and records the selection, and does nothing when the URL is null.
 */
package com.landevia.cardboard;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.landevia.app.EventTracker;

final class StoreClickListener implements View.OnClickListener {
    private TransitionActivity activity;
    private String zionDid;
    private String url;

    StoreClickListener(final TransitionActivity activity, final String url, final String zionDid) {
        this.activity = activity;
        this.zionDid = zionDid;
        this.url = url;
    }

    @Override
    public final void onClick(final View view) {
        if (url != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                EventTracker.track("select_app_upgrade", "zion_did", zionDid);
            } catch(Exception ex) {
                Log.d("LandeVia", "Store URL is not set");
                activity.startActivity(new Intent(activity, JauntActivity.class));
                activity.finish();
            }
        }
    }
}
