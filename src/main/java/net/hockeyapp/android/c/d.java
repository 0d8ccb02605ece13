/*
 * File name filter that accepts only names equal to the c object's c() value.
 */
package net.hockeyapp.android.c;

import java.io.File;
import java.io.FilenameFilter;

final class d implements FilenameFilter {
  private c a;

  d(c image) {
    this.a = image;
  }

  @Override
  public final boolean accept(File dir, String name) {
    // The comparison is exact and case-sensitive.
    return name.equals(a.c());
  }
}
