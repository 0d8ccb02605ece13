// Stand-in for the crash/update service SDK (net.hockeyapp.android): the update download screen.
// A plain activity; it logs the update it was started for (extras "json" and "url").
package net.hockeyapp.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UpdateService", "update activity for " + getIntent().getStringExtra("url"));
    }
}
