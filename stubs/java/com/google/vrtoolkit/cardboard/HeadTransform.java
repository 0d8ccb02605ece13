// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): the head pose of one frame. There is
// no head tracker here; the pose is the one last given to CardboardView.setHeadPose.
// Euler angles are [pitch, yaw, roll] in radians (rotations about X, Y, Z, right-handed: positive
// pitch looks up, positive yaw turns left, positive roll tilts the head to the left); the
// quaternion [x, y, z, w] is the head's rotation yaw * pitch * roll.
package com.google.vrtoolkit.cardboard;

public class HeadTransform {
    private final float[] eulerAngles = new float[3];
    private final float[] quaternion = {0f, 0f, 0f, 1f};
    // World to head: the inverse (transpose) of the head's rotation, column-major.
    final float[] headView = new float[16];

    HeadTransform() {
        set(0f, 0f, 0f);
    }

    void set(float yawDeg, float pitchDeg, float rollDeg) {
        float yaw = (float) Math.toRadians(yawDeg);
        float pitch = (float) Math.toRadians(pitchDeg);
        float roll = (float) Math.toRadians(rollDeg);
        eulerAngles[0] = pitch;
        eulerAngles[1] = yaw;
        eulerAngles[2] = roll;
        float[] q = multiply(multiply(axis(0f, 1f, 0f, yaw), axis(1f, 0f, 0f, pitch)),
                axis(0f, 0f, 1f, roll));
        System.arraycopy(q, 0, quaternion, 0, 4);
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float[] r = {
                1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
                2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
                2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)};
        for (int i = 0; i < 16; i++) {
            headView[i] = 0f;
        }
        // Row-major r read as column-major is its transpose.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                headView[row * 4 + col] = r[row * 3 + col];
            }
        }
        headView[15] = 1f;
    }

    private static float[] axis(float x, float y, float z, float angle) {
        float s = (float) Math.sin(angle / 2);
        return new float[] {x * s, y * s, z * s, (float) Math.cos(angle / 2)};
    }

    private static float[] multiply(float[] a, float[] b) {
        return new float[] {
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    public void getEulerAngles(float[] eulerAngles, int offset) {
        System.arraycopy(this.eulerAngles, 0, eulerAngles, offset, 3);
    }

    public void getQuaternion(float[] quaternion, int offset) {
        System.arraycopy(this.quaternion, 0, quaternion, offset, 4);
    }
}
