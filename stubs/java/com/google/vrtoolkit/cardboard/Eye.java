// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): one eye of a frame, its type, view
// matrix (head view shifted by half the inter-lens distance) and projection from the lens field of
// view.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {
    public static class Type {
        public static final int MONOCULAR = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    final float[] eyeView = new float[16];
    FieldOfView fov = new FieldOfView();

    Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        // The right lens is the mirror image of the left one.
        float left = type == Type.RIGHT ? fov.getRight() : fov.getLeft();
        float right = type == Type.RIGHT ? fov.getLeft() : fov.getRight();
        float[] perspective = new float[16];
        Matrix.frustumM(perspective, 0,
                -(float) Math.tan(Math.toRadians(left)) * zNear,
                (float) Math.tan(Math.toRadians(right)) * zNear,
                -(float) Math.tan(Math.toRadians(fov.getBottom())) * zNear,
                (float) Math.tan(Math.toRadians(fov.getTop())) * zNear,
                zNear, zFar);
        return perspective;
    }
}
