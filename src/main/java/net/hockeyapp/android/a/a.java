/*
 * List adapter over e entries, where each row is a g layout with three text views and an
 * attachment container. getView reuses a row when one is passed in and fills it from the entry at
 * that position. It reformats e.b() from UTC to a short local date and builds one b view per item
 * in the entry's list. a() empties the list and a(e) appends to it, so callers change the contents
 * through these methods.
 */
package net.hockeyapp.android.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.hockeyapp.android.c.c;
import net.hockeyapp.android.c.e;
import net.hockeyapp.android.f.b;
import net.hockeyapp.android.f.g;

public final class a extends BaseAdapter {
  private Date e;
  private TextView f;
  private TextView g;
  private TextView h;
  private net.hockeyapp.android.f.a i;
  private Context a;
  private ArrayList b;
  private SimpleDateFormat c;
  private SimpleDateFormat d;

  public a(Context context, ArrayList items) {
    this.a = context;
    this.b = items;
    // The quoted 'Z' is literal text, so no zone is parsed; times are read as UTC.
    this.c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    this.c.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Display pattern in the default time zone: day, short month, and 12-hour time with an AM/PM
    // marker.
    this.d = new SimpleDateFormat("d MMM h:mm a");
  }

  /**
   * Clears the list in place; a null list is left alone.
   */
  public final void a() {
    if (b != null) {
      b.clear();
    }
  }

  public final void a(e entry) {
    // Null entries are ignored, and so is the call when the list is null.
    if (entry != null && b != null) {
      b.add(entry);
    }
  }

  @Override
  public final int getCount() {
    // Requires the list given to the constructor to be non-null.
    return b.size();
  }

  @Override
  public final Object getItem(int position) {
    return b.get(position);
  }

  @Override
  public final long getItemId(int position) {
    // Ids are just positions, so an id names a different item after clearing or adding.
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    g itemLayout;
    e entry = (e)b.get(position);
    if (convertView == null) {
      // A new row is built only when none is recycled; a recycled view must be a g or the cast
      // fails.
      convertView = new g(a);
    }
    itemLayout = (g)convertView;
    if (entry != null) {
      // The child views are stored in fields, so those fields always hold the last bound row's
      // views.
      f = (TextView)itemLayout.findViewById(12289);
      g = (TextView)itemLayout.findViewById(12290);
      h = (TextView)itemLayout.findViewById(12291);
      i = (net.hockeyapp.android.f.a)itemLayout.findViewById(12292);
      try {
        // If parsing fails, only a stack trace is printed and a recycled row keeps its old date
        // text.
        e = c.parse(entry.b());
        g.setText(d.format(e));
      } catch (ParseException parseException) {
        parseException.printStackTrace();
      }
      f.setText(entry.d());
      h.setText(entry.a());
      // Old attachment views are removed first so a recycled row does not show another entry's
      // attachments.
      i.removeAllViews();
      // The entry's list must be non-null and hold only c items.
      for (c attachment : (List<c>) entry.e()) {
        b attachmentLayout = new b(a, i, attachment, false);
        net.hockeyapp.android.d.a.a().a(attachment, attachmentLayout);
        i.addView(attachmentLayout);
      }
    }
    // Passes 0 for even positions and 1 for odd ones, e.g. position 3 gives 1; this also runs for
    // null entries.
    itemLayout.a(position % 2 == 0 ? 0 : 1);
    return convertView;
  }
}
