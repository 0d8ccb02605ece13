/*
 * Serializable record of two strings and a b holder, each stored by a setter and returned by its
 * getter.
 */
package net.hockeyapp.android.c;

import java.io.Serializable;

public final class f implements Serializable {
  private String a;
  private b b;
  private String c;

  public final String a() {
    return a;
  }

  public final void a(String fileName) {
    a = fileName;
  }

  /**
   * Pairs with b(), which returns this holder.
   */
  public final void a(b attachments) {
    b = attachments;
  }

  public final b b() {
    return b;
  }

  /**
   * Read back through c(), not b(); b() returns the b holder.
   */
  public final void b(String imageUrl) {
    c = imageUrl;
  }

  public final String c() {
    return c;
  }
}
