// Stand-in for the crash/update service SDK (net.hockeyapp.android.d): the attachment downloader.
// There is no service to download from: a request is logged and the view keeps what it shows.
package net.hockeyapp.android.d;

import android.util.Log;

import net.hockeyapp.android.c.c;
import net.hockeyapp.android.f.b;

public class a {
    private static final a instance = new a();

    public static a a() {
        return instance;
    }

    public void a(c attachment, b attachmentView) {
        Log.i("FeedbackService", "attachment not downloaded: " + attachment.c());
    }
}
