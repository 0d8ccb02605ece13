/*
 * Serializable holder of one list, set through a(ArrayList) and returned by a(); it stays null
 * until set.
 */
package net.hockeyapp.android.c;

import java.io.Serializable;
import java.util.ArrayList;

public final class b implements Serializable {
  private ArrayList a;

  public final ArrayList a() {
    return a;
  }

  public final void a(int feedbackResponse) {
  }

  public final void a(String feedbackString) {
  }

  public final void a(ArrayList list) {
    // The caller's list is kept rather than copied, so later changes to it show through a().
    a = list;
  }

  public final void b(String title) {
  }

  public final void c(String title) {
  }
}
