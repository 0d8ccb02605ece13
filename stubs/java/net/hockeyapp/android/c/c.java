// Stand-in for the crash/update service SDK (net.hockeyapp.android.c): a feedback message attachment,
// of which only the local file name is read.
package net.hockeyapp.android.c;

import java.io.Serializable;

public class c implements Serializable {
    private String a;

    public final void a(String fileName) {
        a = fileName;
    }

    public final String c() {
        return a;
    }
}
