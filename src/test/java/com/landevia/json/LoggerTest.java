/*
 * Checks the logger tree under AppLog.log. getChild returns the same child for the same name, and
 * a child writes under the tag landevia with its names joined by commas before the message.
 * warnException adds the exception and its cause, and after disable(true) an info line is dropped
 * while an error still shows.
 */
package com.landevia.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import com.landevia.app.AppLog;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
  @Test
  public void childrenPrefixTheirNamesAndTheRootWrites() {
    Logger child = AppLog.log.getChild("logtest").getChild("io");
    assertSame(child, AppLog.log.getChild("logtest").getChild("io"));
    ShadowLog.clear();
    // The format arguments are applied, so the line reads "got 3".
    child.info("got %d", 3);
    child.warnException(new IOException("boom", new RuntimeException("cause")));
    child.disable(true);
    child.info("hidden");
    child.error("shown");
    // the app's own background threads log under the same tag: keep this tree's lines
    List<LogItem> logs = ShadowLog.getLogsForTag("landevia").stream()
        .filter(item -> item.msg.startsWith("logtest")).collect(Collectors.toList());
    assertEquals(3, logs.size());
    assertEquals(Log.INFO, logs.get(0).type);
    assertEquals("logtest, io, got 3", logs.get(0).msg);
    assertEquals(Log.WARN, logs.get(1).type);
    assertTrue(logs.get(1).msg, logs.get(1).msg.startsWith("logtest, io, exception: java.io.IOException: boom\n"));
    assertTrue(logs.get(1).msg, logs.get(1).msg.contains("java.lang.RuntimeException: cause"));
    assertEquals(Log.ERROR, logs.get(2).type);
    assertEquals("logtest, io, shown", logs.get(2).msg);
  }
}
