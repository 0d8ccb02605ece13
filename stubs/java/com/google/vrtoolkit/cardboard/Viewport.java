// Stand-in for the viewer SDK (com.google.vrtoolkit.cardboard): a rectangle of the screen in pixels.
package com.google.vrtoolkit.cardboard;

public class Viewport {
    public int x, y, width, height;

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
