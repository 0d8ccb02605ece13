// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): a lens field of view, four angles
// in degrees from the lens axis.
package com.google.vrtoolkit.cardboard;

public class FieldOfView {
    private float left = 40f, right = 40f, bottom = 40f, top = 40f;

    public void setLeft(float left) { this.left = left; }
    public void setRight(float right) { this.right = right; }
    public void setBottom(float bottom) { this.bottom = bottom; }
    public void setTop(float top) { this.top = top; }
    public float getLeft() { return left; }
    public float getRight() { return right; }
    public float getBottom() { return bottom; }
    public float getTop() { return top; }

    @Override
    public String toString() {
        return "{left:" + left + " right:" + right + " bottom:" + bottom + " top:" + top + "}";
    }
}
