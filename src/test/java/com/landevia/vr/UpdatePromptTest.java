/*
 * Drives the update offer from report to install. The activity is built under Robolectric, its app
 * delegate is reached by reflection, and C.reportUpdate marks an update as available. Showing
 * goodbye must then put a DialogScreen up, and pulling the trigger accepts it. A temporary
 * SecurityManager turns System.exit into a SecurityException, so the test survives the exit and
 * can inspect the intent that was started.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.landevia.app.Main;
import com.landevia.cardboard.JauntActivity;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import net.hockeyapp.android.C;
import net.hockeyapp.android.UpdateActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An update reported by the crash/update service is offered at goodbye and accepting it starts the update. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
  @Test
  public void anUpdateIsOfferedAtGoodbyeAndAcceptingStartsIt() throws Exception {
    // Written before setup(), so the setting is already in place whenever the app reads it.
    Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "install_non_market_apps", 1);
    JauntActivity activity = Robolectric.buildActivity(JauntActivity.class).setup().get();
    // Idling the main looper lets work posted during startup run before the delegate is used.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Field field = JauntActivity.class.getDeclaredField("appDelegate");
    field.setAccessible(true);
    BaseVRApp app = (BaseVRApp) field.get(activity);

    C.reportUpdate(new JSONArray("[{\"version\":\"2\"}]"), "http://localhost:8642/update");
    assertTrue(app.updateAvailable);
    app.showGoodbye();
    // A full second of idling gives the goodbye flow time to bring up its dialog.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(app.currentScreen instanceof DialogScreen);

    // Accepting starts the update activity and ends the process.
    SecurityManager previous = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      // Allowing every permission lets this manager be installed and later replaced; only exit is
      // refused.
      @Override public void checkPermission(Permission permission) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit"); }
    });
    try {
      activity.pullTrigger();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      // fail throws an AssertionError, which the catch below does not swallow, so a missing exit
      // still fails the test.
      fail("no exit");
    } catch (SecurityException expected) {
    } finally {
      System.setSecurityManager(previous);
      // Drops anything the app left posted on the main handler so it cannot run in a later test.
      Main.mainHandler.removeCallbacksAndMessages(null);
    }
    Intent update = shadowOf(activity).getNextStartedActivity();
    assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
    // The URL given to reportUpdate must reach UpdateActivity unchanged as the url extra.
    assertEquals("http://localhost:8642/update", update.getStringExtra("url"));
  }
}
