/*
 * Robolectric tests of the launch path. The first builds the transition screen with a device id
 * set, clicks its close view, and checks that the player activity starts and the screen finishes.
 * The second builds the player activity with a reset render stub and runs the main looper for 100
 * ms. It then checks that the delegate has started and that frames and eye draws were recorded.
 */
package com.landevia.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import com.landevia.preview.jackwhite.R;
import com.landevia.vr.DemoVRApp;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.ShadowJauntActivity;
import stubs.ShadowVR;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Test
  public void upgradeScreenClosesIntoThePlayer() {
    // The id is stored before setup, so it is already in place when the activity is created.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    TransitionActivity activity = Robolectric.buildActivity(TransitionActivity.class).setup().get();
    assertNotNull(activity.findViewById(R.id.background).getTag());

    activity.findViewById(R.id.close).performClick();

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(JauntActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void playerStartsItsDelegateOnTheFirstFrame() {
    // The stub keeps static state across tests, so it is reset before the activity is built.
    ShadowVR.reset();
    JauntActivity activity = Robolectric.buildActivity(JauntActivity.class).setup().get();
    assertTrue(activity.appDelegate instanceof DemoVRApp);
    assertFalse(activity.started);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertTrue(activity.started);
    assertTrue(ShadowJauntActivity.frames > 0);
    // Each frame should draw two eyes, with a slack of two: with 5 frames, at least 8 eye draws
    // must be recorded.
    assertTrue(ShadowJauntActivity.eyesDrawn >= 2 * ShadowJauntActivity.frames - 2);
    assertFalse(ShadowVR.describe().isEmpty());
  }
}
