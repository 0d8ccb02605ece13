/*
 * Drives an expired LandeViaApp build through its start and checks three things: the expired
 * dialog is shown, an "expired" event is written to the events file, and a trigger pull fades the
 * world to black and then finishes the activity. LandeViaApp is wired in by hand, and the looper
 * is driven with CarouselTest's helpers.
 */
package com.landevia.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.landevia.app.Main;
import com.landevia.cardboard.JauntActivity;
import com.landevia.preview.jackwhite.R;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.ShadowVR;

/** The shipped build of LandeViaApp is past its expiration date. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {
  @Test
  public void expiredBuildShowsTheExpiredDialogThenGoodbye() throws Exception {
    ShadowVR.reset();
    ActivityController<JauntActivity> controller =
        Robolectric.buildActivity(JauntActivity.class, new Intent()).create();
    JauntActivity activity = controller.get();
    // The activity is only created at this point, so its appDelegate is replaced by reflection
    // before the start, postCreate and resume calls reach it.
    LandeViaApp app = new LandeViaApp(activity, activity); // app_class LandeViaApp
    Field delegate = JauntActivity.class.getDeclaredField("appDelegate");
    delegate.setAccessible(true);
    delegate.set(activity, app);
    // Taking the controller to visible lets the frame loop run, and the expiry check happens
    // there.
    controller.start().postCreate(null).resume().visible();
    CarouselTest.idle(100); // the first frame starts the delegate

    assertEquals(app.getString(R.string.expired), CarouselTest.dialogText(app));
    String events = new String(Files.readAllBytes(new File(activity.getFilesDir(), "events").toPath()));
    assertTrue(events.contains("\"expired\""));

    activity.pullTrigger();
    CarouselTest.idle(100);
    assertEquals(0, ShadowVR.node(app.worldScene.handle).color[0], 0); // goodbye: faded out
    CarouselTest.idle(2000);
    assertTrue(activity.isFinishing());
    controller.pause(); // ends the head pose timer
    Main.mainHandler.removeCallbacksAndMessages(null); // the forced exit after finish
  }
}
