/*
 * Checks that adapter a builds one row per e object. The rows carry the author, a date shown in
 * the local zone, the text, and a group with one child per attachment, with views found by fixed
 * numeric ids. The helper message builds each e by passing the author, date and text to j, f and
 * b. It wraps each file name in a c passed through a. The first test covers a good row, a row with
 * an unparsable timestamp and a recycled row. The second test moves the default time zone to show
 * the timestamp is read as UTC.
 */
package net.hockeyapp.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import net.hockeyapp.android.c.c;
import net.hockeyapp.android.c.e;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAdapterTest {
  /**
   * Varargs files may be empty, giving a message with an empty attachment list rather than none.
   */
  private static e message(String author, String date, String text, String... files) {
    e m = new e();
    m.j(author);
    m.f(date);
    m.b(text);
    List<c> attachments = new ArrayList<>();
    for (String name : files) {
      c attachment = new c();
      attachment.a(name);
      attachments.add(attachment);
    }
    m.a(attachments);
    return m;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void fillsARowPerMessage() {
    Context context = RuntimeEnvironment.getApplication();
    ArrayList<e> messages = new ArrayList<>();
    messages.add(message("Ann", "2024-03-05T14:07:00Z", "Hi", "a.png", "b.txt"));
    messages.add(message("Bob", "yesterday", "Bad date"));
    a adapter = new a(context, messages);
    ViewGroup parent = new FrameLayout(context);
    assertEquals(2, adapter.getCount());

    View row = adapter.getView(0, null, parent);
    assertEquals("Ann", text(row, 12289));
    // Expects 14:07 UTC to show as 2:07 PM, so this assertion relies on the default zone under
    // Robolectric being UTC.
    assertEquals("5 Mar 2:07 PM", text(row, 12290));
    assertEquals("Hi", text(row, 12291));
    ViewGroup attachments = row.findViewById(12292);
    assertEquals(2, attachments.getChildCount());
    // Each attachment child is a group whose first child shows the file name; child 1 is the
    // second name passed.
    assertEquals("b.txt", ((TextView) ((ViewGroup) attachments.getChildAt(1)).getChildAt(0)).getText());

    // a bad timestamp leaves the date empty but fills the rest of the row
    View bad = adapter.getView(1, null, parent);
    assertEquals("Bob", text(bad, 12289));
    assertEquals("", text(bad, 12290));
    assertEquals("Bad date", text(bad, 12291));

    // a recycled row is refilled and loses the old attachments
    assertSame(row, adapter.getView(1, row, parent));
    assertEquals("Bob", text(row, 12289));
    // Bob has no attachments, so a reused row must have its old attachment views removed, not just
    // its texts replaced.
    assertEquals(0, ((ViewGroup) row.findViewById(12292)).getChildCount());
  }

  @Test
  public void utcTimestampsShowInTheLocalZone() {
    TimeZone zone = TimeZone.getDefault();
    // The default zone is global to the JVM, so it is restored in finally to keep other tests from
    // seeing GMT+01:00.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    try {
      Context context = RuntimeEnvironment.getApplication();
      ArrayList<e> messages = new ArrayList<>();
      messages.add(message("Ann", "2024-03-05T14:07:00Z", "Hi"));
      View row = new a(context, messages).getView(0, null, new FrameLayout(context));
      // 14:07 UTC plus one hour gives 3:07 PM, which shows the stored time is treated as UTC and
      // shown in the local zone.
      assertEquals("5 Mar 3:07 PM", text(row, 12290));
    } finally {
      TimeZone.setDefault(zone);
    }
  }
}
