/*
 * Overrides the crash callbacks passed to the library in AppDelegate.onCreate. a logs and returns
 * true, and b returns the stored device id as the crash id. c and d log and send an EventTracker
 * event saying whether crashes were sent.
 */
package com.landevia.vr;

import com.landevia.app.EventTracker;
import com.landevia.app.Preferences;

final class HockeyCrashListener extends net.hockeyapp.android.h {
  HockeyCrashListener(AppDelegate app) {}

  @Override
  public final boolean a() {
    AppDelegate.log.warn("crashes found");
    return true;
  }

  @Override
  public final String b() {
    String id = Preferences.getDeviceId();
    AppDelegate.log.warn("crash id %s", id);
    return id;
  }

  @Override
  public final void c() {
    AppDelegate.log.warn("crashes not sent");
    EventTracker.track("hockeyapp", "msg", "crashes not sent");
  }

  @Override
  public final void d() {
    AppDelegate.log.warn("crashes sent");
    EventTracker.track("hockeyapp", "msg", "crashes sent");
  }
}
