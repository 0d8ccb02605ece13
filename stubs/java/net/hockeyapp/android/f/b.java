// Stand-in for the crash/update service SDK (net.hockeyapp.android.f): one attachment view, showing
// the attachment's file name.
package net.hockeyapp.android.f;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.hockeyapp.android.c.c;

public class b extends FrameLayout {
    public b(Context context, ViewGroup parent, c attachment, boolean removable) {
        super(context);
        TextView name = new TextView(context);
        name.setText(attachment.c());
        addView(name);
    }
}
