// Stand-in for the crash/update service SDK (net.hockeyapp.android): a callback base class
// (no members are called).
package net.hockeyapp.android;

public abstract class u {
}
