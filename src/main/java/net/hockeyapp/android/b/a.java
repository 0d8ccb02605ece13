/*
 * Abstract subclass of u whose two a methods do nothing, so subclasses override only the ones they
 * need.
 */
package net.hockeyapp.android.b;

import net.hockeyapp.android.d.h;
import net.hockeyapp.android.u;

public abstract class a extends u {
  public void a(Boolean saved) {
  }

  public void a(h versionStats) {
  }
}
