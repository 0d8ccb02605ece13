/*
 * Hosts the Cardboard stereo renderer and acts as the VRProvider for an app delegate that is
 * loaded by class name from resources. Each onNewFrame reads the head pose, applies the user's yaw
 * offset and updates the angles and quaternion that native code and SensorPollTask read. onDrawEye
 * then multiplies the view, yaw and projection matrices and calls nativeDrawEye. The first frame
 * posts InitRunnable, and started gates later delegate resumes and sensor polls. Touch, pinch and
 * trigger input arrive as action codes through handleAction. Pausing finishes the activity, and
 * finish schedules a forced process exit.
 */
package com.landevia.cardboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.json.Utils;
import com.landevia.preview.jackwhite.R;
import com.landevia.vr.AppDelegate;
import com.landevia.vr.VRProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;

public class JauntActivity extends CardboardActivity implements
                                                     CardboardView.StereoRenderer, VRProvider {
    /**
     * Eye index 0 is the left or monocular eye and 1 is the right eye; the matrix is the full
     * projection built in onDrawEye.
     */
    public static native void nativeDrawEye(int eye, float[] modelViewProjectionMatrix,
                                     float[] quaternion);

    /**
     * Returns how many idle commands were handled; IdlePollRunnable calls it while the view is
     * paused.
     */
    public static native int nativeIdleHandler();

    /**
     * Called last in onCreate, after the view, renderer and viewer parameters are set up.
     */
    public static native void nativeInit(Activity activity);

    /**
     * Called once per frame from onNewFrame, after the head angles and quaternion for that frame
     * are stored.
     */
    public static native void nativeNewFrame();

    private JauntView view;
    private Timer timer;
    /**
     * Display width over height, taken once in onCreate and used only by the monoscopic
     * projection.
     */
    private float aspectRatio;
    /**
     * True means stereoscopic rendering, and isActive reports it. Pinch zoom toggles it, and
     * insertion into a viewer turns it back on.
     */
    private boolean vrModeEnabled = true;
    private float[] viewMatrix = new float[16];
    private float[] combinedMatrix = new float[16];
    private float[] perspectiveMatrix = new float[16];
    /**
     * Scratch 4x4 matrices reused every frame. onNewFrame also writes the head quaternion into
     * tempMatrix's first four entries before onDrawEye overwrites it.
     */
    private float[] tempMatrix = new float[16];
    // Default to the identity matrix
    private float[] yawMatrix = new float[16];
    /**
     * Accumulated user yaw in degrees, kept in [-180, 180) by setYawOffset; yawMatrix holds the
     * same turn as an unwrapped rotation.
     */
    private float yawOffset;
    /**
     * Head angles in degrees, overwritten in place each frame; getHeadOrientation hands out this
     * same array.
     */
    private float[] eulerAngles = new float[3];
    /**
     * Reassigned each frame to the result of Utils.rotateQuaternion, so getEyeOrientation returns
     * whichever reference is current.
     */
    private float[] quaternion = new float[4];
    /**
     * Built reflectively in onCreate and left null if any reflective step fails, in which case the
     * error is reported.
     */
    AppDelegate appDelegate;

    /**
     * Set on the first onNewFrame. Until then onResume skips the delegate and SensorPollTask sends
     * nothing, because the delegate's onCreate is only posted at that point.
     */
    boolean started;

    static {
        AppInfo.logger.log("load library jaunt cardboard");
        // Loaded in the static initializer so the native methods resolve before any instance calls
        // them.
        System.loadLibrary("jaunt-cardboard");
    }

    public JauntActivity() {
        Matrix.setIdentityM(yawMatrix, 0);
    }

    @Override
    public final void setYawOffset(final float yawOffsetDelta) {
        // The old value is kept only for the log line.
        final float yawOffsetOld = yawOffset;
        // Wraps into [-180, 180), e.g. 170 + 20 gives (370 % 360) - 180 = -170. Java's % keeps the
        // sign of the dividend, so a full turn is added before the second %.
        yawOffset = ((yawOffset + yawOffsetDelta + 180f) % 360f + 360f) % 360f - 180f;
        AppInfo.logger.log("setYawOffset %f+%f -> %f -> %f",
                yawOffsetDelta, yawOffsetOld, yawOffsetOld
                        + yawOffsetDelta, yawOffset);
        // Rotates yawMatrix about the y axis by the negated delta. The matrix accumulates every
        // call without the wrap applied to yawOffset, and a full turn is the same rotation either
        // way.
        Matrix.rotateM(yawMatrix, 0, -yawOffsetDelta, 0, 1f, 0f);
    }

    /**
     * The two zoom codes switch stereo mode locally and are never forwarded, and setVRModeEnabled
     * runs only on an actual change. Every other code, such as a tap, swipe or long press, goes to
     * the delegate.
     */
    public final void handleAction(final int action) {
        switch (action) {
            // zoom in
            case 268435456:
                AppInfo.logger.log("zoom in -> stereoscopic");
                if (!vrModeEnabled) {
                    vrModeEnabled = true;
                    view.setVRModeEnabled(vrModeEnabled);
                }
                break;
            // zoom out
            case 536870912:
                AppInfo.logger.log("zoom out -> monoscopic");
                if (vrModeEnabled) {
                    vrModeEnabled = false;
                    view.setVRModeEnabled(vrModeEnabled);
                }
                break;
            default:
                appDelegate.dispatchAction(action);
        }
    }

    @Override
    public final float[] getHeadOrientation() {
        // Returns the live array, which SensorPollTask reads from its timer thread while frames
        // keep overwriting it.
        return eulerAngles;
    }

    @Override
    public final float[] getEyeOrientation() {
        return quaternion;
    }

    @Override
    public final boolean isActive() {
        return vrModeEnabled;
    }

    @Override
    public void finish() {
        AppInfo.logger.log("finish");
        try {
            appDelegate.finish();
            super.finish();
            Main.postOnMainDelayed(new ExitRunnable(this), 2000);
        } catch (final Throwable e) {
            AppInfo.logger.error(e);
        }
    }

    @Override
    public void onCardboardTrigger() {
        AppInfo.logger.log("onCardboardTrigger");
        // The viewer trigger sends the same action code that JauntView sends for a tap.
        appDelegate.dispatchAction(4194304);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppInfo.logger.log("onCreate");
        super.onCreate(savedInstanceState);
        try {
            // The class named by app_class must have a public constructor taking (Activity,
            // VRProvider); this activity fills both roles.
            appDelegate = (AppDelegate) Class.forName(getString(R.string.app_class))
                    .getConstructor(Activity.class, VRProvider.class).newInstance(this,
                            this);
        } catch (final ClassNotFoundException e) {
            AppInfo.logger.reportError(e);
        } catch (final NoSuchMethodException e) {
            AppInfo.logger.reportError(e);
        } catch (final InstantiationException e) {
            AppInfo.logger.reportError(e);
        } catch (final IllegalAccessException e) {
            AppInfo.logger.reportError(e);
        } catch (final InvocationTargetException e) {
            AppInfo.logger.reportError(e);
        }

        final Display display = ((WindowManager) getSystemService(
                WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // For example, a 1920x1080 display gives about 1.78.
        aspectRatio = (float) size.x / (float) size.y;

        setVolumeKeysMode(2);
        // Associate a CardboardView.StereoRenderer with
        // cardboardView.
        setContentView(R.layout.common_ui);
        view = (JauntView) findViewById(R.id.cardboard_view);
        view.setRenderer(this);
        view.setVRModeEnabled(vrModeEnabled);
        view.vrProvider = this;
        CardboardDeviceParams cardboardDeviceParams = null;

        // A valid Cardboard URI in resources is used as it is. Otherwise the view's current
        // parameters, or new defaults, are overwritten field by field from resource values.
        final Uri paramsUri = Uri.parse(getString(R.string.viewer_profile_uri));
        if (CardboardDeviceParams.isCardboardUri(paramsUri)) {
            cardboardDeviceParams = CardboardDeviceParams.createFromUri(
                    paramsUri);
        }

        if (cardboardDeviceParams == null) {
            AppInfo.logger.log("Switching to the pre-loaded profile, URI not valid:(%s)", paramsUri);
            cardboardDeviceParams = view.getCardboardDeviceParams();
            if (cardboardDeviceParams == null) {
                cardboardDeviceParams = new CardboardDeviceParams();
            }
            cardboardDeviceParams.setVendor(getString(R.string.viewer_vendor));
            cardboardDeviceParams.setModel(getString(R.string.viewer_model));
            cardboardDeviceParams.setVerticalAlignment(
                    CardboardDeviceParams.VerticalAlignmentType.valueOf(
                            getString(R.string.viewer_vertical_alignment)));
            // tmp is reused for each single value; tmp2 exists because both distortion
            // coefficients must be read before the array is built.
            final TypedValue tmp = new TypedValue();
            final TypedValue tmp2 = new TypedValue();
            getResources().getValue(R.dimen.viewer_inter_lens_distance, tmp, true);
            cardboardDeviceParams.setInterLensDistance(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_vertical_distance_to_lens_center, tmp, true);
            cardboardDeviceParams.setVerticalDistanceToLensCenter(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_screen_to_lens_distance, tmp, true);
            cardboardDeviceParams.setScreenToLensDistance(tmp.getFloat());

            getResources().getValue(R.dimen.viewer_left_eye_max_fov_left, tmp, true);
            cardboardDeviceParams.getLeftEyeMaxFov().setLeft(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_left_eye_max_fov_right, tmp, true);
            cardboardDeviceParams.getLeftEyeMaxFov().setRight(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_left_eye_max_fov_bottom, tmp, true);
            cardboardDeviceParams.getLeftEyeMaxFov().setBottom(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_left_eye_max_fov_top, tmp, true);
            cardboardDeviceParams.getLeftEyeMaxFov().setTop(tmp.getFloat());
            getResources().getValue(R.dimen.viewer_distortion_coefficients_1, tmp, true);
            getResources().getValue(R.dimen.viewer_distortion_coefficients_2, tmp2, true);
            cardboardDeviceParams.getDistortion().setCoefficients(
                    new float[]{tmp.getFloat(), tmp2.getFloat()});
            cardboardDeviceParams.setHasMagnet(getResources().getBoolean(
                    R.bool.viewer_magnet));
        }

        // The parameters are applied to the view before it is registered with the activity and
        // before native init runs.
        view.updateCardboardDeviceParams(cardboardDeviceParams);
        setCardboardView(view);

        nativeInit(this);
    }

    @Override
    protected void onDestroy() {
        AppInfo.logger.log("onDestroy");
        // The delegate is torn down before the Activity's own destroy.
        appDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDrawEye(final Eye eye) {

        // Left and monocular eyes both map to index 0 and the right eye to 1; any other type also
        // stays 0.
        int index = 0;
        switch (eye.getType()) {
            case Eye.Type.LEFT:
                index = 0;
                break;
            case Eye.Type.RIGHT:
                index = 1;
                break;
            case Eye.Type.MONOCULAR:
                index = 0;
                break;
        }
        // In stereo mode the result is eye perspective x eye view x look-at view x yaw, with a far
        // plane of 1e6. In mono mode the eye perspective is replaced by a 45 degree vertical field
        // of view at the display aspect, with a far plane of 10000.
        if (vrModeEnabled) {
            Matrix.multiplyMM(tempMatrix, 0, eye.getEyeView(), 0, viewMatrix, 0);
            Matrix.multiplyMM(combinedMatrix, 0, tempMatrix, 0, yawMatrix, 0);
            Matrix.multiplyMM(perspectiveMatrix, 0, eye.getPerspective(0.1f, 1000000f), 0, combinedMatrix, 0);
        } else {
            Matrix.multiplyMM(tempMatrix, 0, eye.getEyeView(), 0, viewMatrix, 0);
            Matrix.multiplyMM(combinedMatrix, 0, tempMatrix, 0, yawMatrix, 0);
            Matrix.perspectiveM(tempMatrix, 0, 45.0f, aspectRatio, 0.1f, 10000f);
            Matrix.multiplyMM(perspectiveMatrix, 0, tempMatrix, 0, combinedMatrix, 0);
        }
        // The quaternion comes from the latest onNewFrame.
        nativeDrawEye(index, perspectiveMatrix, quaternion);
    }

    @Override
    public void onFinishFrame(final Viewport viewport) {
    }

    @Override
    public void onInsertedIntoCardboard(final CardboardDeviceParams cardboardDeviceParams) {
        AppInfo.logger.log("onInsertedIntoCardboard %s", cardboardDeviceParams);
        // Placing the phone in a viewer forces stereo back on, even after a pinch zoom-out.
        if (!vrModeEnabled) {
            vrModeEnabled = true;
            view.setVRModeEnabled(vrModeEnabled);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The delegate sees every key first, and the superclass sees it only if the delegate
        // declines.
        return appDelegate.onButtonEvent(keyCode, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (appDelegate.onButtonEvent(keyCode, false) || super.onKeyUp(keyCode, event)) {
            return true;
        }
        // Back closes the activity only when both the delegate and the superclass decline its
        // key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // The superclass already declined the key above.
        return false;
    }

    @Override
    public void onNewFrame(final HeadTransform headTransform) {
        // The delegate is created on the first frame rather than in onCreate, through a post to
        // Main.
        if (!started) {
            started = true;
            Main.post(new InitRunnable(this));
        }
        headTransform.getQuaternion(tempMatrix, 0);
        // yawOffset is in degrees, so multiplying by pi/180 gives radians; for example, 90 becomes
        // about 1.571.
        quaternion = Utils.rotateQuaternion(tempMatrix, yawOffset * 0.017453292f);

        final float[] e = new float[3];
        headTransform.getEulerAngles(e, 0);
        // Converts radians to degrees and reorders the angles; for example, e[1] of 0.5 rad gives
        // eulerAngles[0] of about -28.6.
        eulerAngles[0] = (float) (-e[1] * 180 / Math.PI);
        eulerAngles[1] = (float) (e[0] * 180 / Math.PI);
        eulerAngles[2] = (float) (-e[2] * 180 / Math.PI);
        // Removes the user yaw and wraps the result into [-180, 180). For example, -170 with
        // yawOffset 30: -170+180-30 = -20, then -20%360+360 = 340, 340%360 = 340, and 340-180 =
        // 160.
        eulerAngles[0] = ((eulerAngles[0] + 180 - yawOffset) % 360 + 360) % 360 - 180;
        nativeNewFrame();
        // The camera sits at the origin, looking down -z with +y up. It is rebuilt each frame for
        // the onDrawEye calls that follow.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f,
                0.0f, 1.0f, 0.0f);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        AppInfo.logger.log("onNewIntent(%s)", intent);
        // New intents are only logged and are not passed to setIntent, so getIntent keeps the
        // launching intent.
        AppDelegate.logNfcIntent(intent);
    }

    @Override
    protected void onPause() {
        AppInfo.logger.log("onPause");
        // A cancelled Timer cannot be rescheduled, so onResume creates a new one each time.
        timer.cancel();
        timer = null;
        appDelegate.onPause();
        super.onPause();
        // Pausing always finishes the activity, which also schedules the process exit.
        finish();
    }

    @Override
    public void onRemovedFromCardboard() {
        AppInfo.logger.log("onRemovedFromCardboard");
    }

    @Override
    public void onRendererShutdown() {
        AppInfo.logger.log("onRendererShutdown");
    }

    @Override
    protected void onResume() {
        AppInfo.logger.log("onResume");
        super.onResume();
        // On the first resume started is false, so the delegate's onResume comes from InitRunnable
        // right after its onCreate.
        if (started) {
            appDelegate.onResume();
        }

        timer = new Timer("JauntTimer", true);
        // Polls with no initial delay and a 10 ms period on the timer's daemon thread.
        timer.schedule(new SensorPollTask(this), 0, 10);

        //Set screen brightness to maximum
        final WindowManager.LayoutParams layout = getWindow().getAttributes();
        // A value of 1 is full brightness, applied to this window only.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        AppInfo.logger.log("onSurfaceChanged %dx%d", width, height);
    }

    @Override
    public void onSurfaceCreated(final EGLConfig config) {
        AppInfo.logger.log("onSurfaceCreated");
    }
}
