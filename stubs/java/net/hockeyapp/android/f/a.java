// Stand-in for the crash/update service SDK (net.hockeyapp.android.f): the list of attachment views
// in a feedback message row.
package net.hockeyapp.android.f;

import android.content.Context;
import android.widget.LinearLayout;

public class a extends LinearLayout {
    public a(Context context) {
        super(context);
    }
}
