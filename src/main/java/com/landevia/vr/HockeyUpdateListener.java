/*
 * Receives update-check results. The no-argument a only logs. a(json, url) builds an intent for
 * UpdateActivity carrying the JSON text and URL, stores it on the owner and raises
 * updateAvailable.
 */
package com.landevia.vr;

import android.content.Intent;

import com.landevia.app.EventTracker;

import net.hockeyapp.android.UpdateActivity;

import org.json.JSONArray;

final class HockeyUpdateListener extends net.hockeyapp.android.D {
  private AppDelegate owner;

  HockeyUpdateListener(AppDelegate app) {
    owner = app;
  }

  @Override
  public final void a() {
    AppDelegate.log.warn("no update available");
  }

  @Override
  public final void a(JSONArray json, String url) {
    AppDelegate.log.warn("update available");
    EventTracker.track("hockeyapp", "msg", "update available");
    Intent intent = new Intent(owner.activity, UpdateActivity.class);
    intent.putExtra("json", json.toString());
    intent.putExtra("url", url);
    // The intent is only stored here; UpdateLaunchTask or UpdateAcceptListener starts it later.
    owner.updateIntent = intent;
    owner.updateAvailable = true;
  }
}
