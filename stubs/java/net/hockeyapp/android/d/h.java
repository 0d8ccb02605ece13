// Stand-in for the crash/update service SDK (net.hockeyapp.android.d): version statistics
// (no members are called).
package net.hockeyapp.android.d;

public class h {
}
