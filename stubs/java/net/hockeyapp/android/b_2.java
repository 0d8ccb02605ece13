// Stand-in for the crash/update service SDK (net.hockeyapp.android): crash reporting registration.
// There is no service here and no stored crash: registration is logged, the listener is not called.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static void a(Context context, String appId, h crashListener) {
        Log.i("CrashService", "register crashes for " + appId);
    }
}
