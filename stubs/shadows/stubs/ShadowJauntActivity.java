// Stand-in for the native renderer libjaunt-cardboard (JauntActivity.native*): counts frames and
// eyes drawn; the scene itself is kept by ShadowVR.
package stubs;

import android.app.Activity;
import com.landevia.cardboard.JauntActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(JauntActivity.class)
public class ShadowJauntActivity extends ShadowActivity {
  public static int frames, eyesDrawn;

  @Implementation protected static void nativeInit(Activity activity) {
    frames = eyesDrawn = 0;
  }

  @Implementation protected static void nativeNewFrame() {
    frames++;
  }

  @Implementation protected static void nativeDrawEye(int eye, float[] matrix, float[] angles) {
    eyesDrawn++;
  }

  @Implementation protected static int nativeIdleHandler() {
    return 0;
  }
}
