// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): the view that drives the stereo
// renderer. There is no GL, no lens distortion and no head tracker here: while resumed, a frame loop
// on the main looper (every 16 ms) calls onNewFrame, onDrawEye for both eyes (one MONOCULAR eye when
// VR mode is off) and onFinishFrame; the head pose is the one last given to setHeadPose.
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends FrameLayout {
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };
    private StereoRenderer renderer;
    private CardboardDeviceParams deviceParams = new CardboardDeviceParams();
    private boolean vrMode = true;
    private boolean running, surfaceCreated, shutDown;
    private float yawDeg, pitchDeg, rollDeg;
    private final HeadTransform headTransform = new HeadTransform();
    private final Eye leftEye = new Eye(Eye.Type.LEFT);
    private final Eye rightEye = new Eye(Eye.Type.RIGHT);
    private final Eye monocularEye = new Eye(Eye.Type.MONOCULAR);
    private final Viewport viewport = new Viewport();

    public CardboardView(Context context) {
        this(context, null);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setVRModeEnabled(boolean enabled) {
        vrMode = enabled;
    }

    public CardboardDeviceParams getCardboardDeviceParams() {
        return deviceParams;
    }

    public void updateCardboardDeviceParams(CardboardDeviceParams params) {
        if (params != null) {
            deviceParams = params;
        }
    }

    /**
     * Sets the head pose reported from the next frame on, in degrees: yaw about Y (positive turns
     * left), pitch about X (positive looks up), roll about Z (positive tilts left). Any thread.
     */
    public synchronized void setHeadPose(float yawDeg, float pitchDeg, float rollDeg) {
        this.yawDeg = yawDeg;
        this.pitchDeg = pitchDeg;
        this.rollDeg = rollDeg;
    }

    /** Runs the event on the frame loop's thread (the main looper) at the next frame time. */
    public void queueEvent(Runnable event) {
        if (!shutDown) {
            handler.postDelayed(event, FRAME_MS);
        }
    }

    public void onResume() {
        if (running || shutDown) {
            return;
        }
        running = true;
        // The first frame comes one frame time after resume, as a surface's would.
        handler.postDelayed(frameTask, FRAME_MS);
    }

    public void onPause() {
        running = false;
        handler.removeCallbacks(frameTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shutdown();
    }

    /** Ends the frame loop for good, drops queued events and tells the renderer. */
    void shutdown() {
        if (shutDown) {
            return;
        }
        shutDown = true;
        running = false;
        handler.removeCallbacksAndMessages(null);
        if (surfaceCreated && renderer != null) {
            renderer.onRendererShutdown();
        }
    }

    private void drawFrame() {
        if (!running || renderer == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null);
            renderer.onSurfaceChanged(width, height);
        }
        synchronized (this) {
            headTransform.set(yawDeg, pitchDeg, rollDeg);
        }
        renderer.onNewFrame(headTransform);
        if (!running) {
            return;
        }
        if (vrMode) {
            // Each eye sits half the inter-lens distance to its side of the head's center.
            float half = deviceParams.getInterLensDistance() / 2;
            setEye(leftEye, half);
            setEye(rightEye, -half);
            renderer.onDrawEye(leftEye);
            renderer.onDrawEye(rightEye);
        } else {
            setEye(monocularEye, 0f);
            renderer.onDrawEye(monocularEye);
        }
        viewport.setViewport(0, 0, width, height);
        renderer.onFinishFrame(viewport);
        if (running) {
            handler.postDelayed(frameTask, FRAME_MS);
        }
    }

    private void setEye(Eye eye, float offsetX) {
        System.arraycopy(headTransform.headView, 0, eye.eyeView, 0, 16);
        eye.eyeView[12] = offsetX;
        eye.fov = deviceParams.getLeftEyeMaxFov();
    }
}
