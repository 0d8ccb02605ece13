// Stand-in for the crash/update service SDK (net.hockeyapp.android): update check registration.
// There is no service here: registration is logged and the check answers "no update" on the main
// looper. Only a test's own call to reportUpdate makes the registered listener hear of an update.
package net.hockeyapp.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

public class C {
    private static D listener;

    public static void a(Activity activity, String appId, final D updateListener) {
        Log.i("UpdateService", "register updates for " + appId);
        listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.a();
                }
            }
        });
    }

    /** Test hook: the registered listener reports an available update, on the calling thread. */
    public static void reportUpdate(JSONArray json, String url) {
        if (listener != null) {
            listener.a(json, url);
        }
    }
}
