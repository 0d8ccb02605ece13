// Stand-in for the crash/update service SDK (net.hockeyapp.android.f): a feedback message row with
// author (id 12289), date (12290) and text (12291) views and an attachment list (12292).
package net.hockeyapp.android.f;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class g extends LinearLayout {
    public g(Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (int id = 12289; id <= 12291; id++) {
            TextView text = new TextView(context);
            text.setId(id);
            addView(text);
        }
        a attachments = new a(context);
        attachments.setId(12292);
        addView(attachments);
    }

    /** Row style: 0 a light grey background, 1 white. */
    public void a(int style) {
        setBackgroundColor(style == 0 ? Color.rgb(229, 229, 229) : Color.WHITE);
    }
}
