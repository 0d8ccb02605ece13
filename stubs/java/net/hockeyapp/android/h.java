// Stand-in for the crash/update service SDK (net.hockeyapp.android): the crash report listener base.
// Defaults do nothing; the app's listener overrides them.
package net.hockeyapp.android;

public abstract class h {
    /** Called when stored crashes are found; true sends them without asking. */
    public boolean a() {
        return false;
    }

    /** The user id sent with crash reports. */
    public String b() {
        return null;
    }

    /** Called when crashes could not be sent. */
    public void c() {
    }

    /** Called when crashes were sent. */
    public void d() {
    }
}
