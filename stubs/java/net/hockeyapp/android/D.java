// Stand-in for the crash/update service SDK (net.hockeyapp.android): the update check listener base.
package net.hockeyapp.android;

import org.json.JSONArray;

public abstract class D {
    /** Called when the check finds no update. */
    public void a() {
    }

    /** Called when an update is available: the version list and the download page URL. */
    public void a(JSONArray json, String url) {
    }
}
