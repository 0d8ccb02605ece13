package com.landevia.vr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

/* A native texture backed by a Surface that Bitmaps and Views can be drawn into */
public final class TexturePanel extends VR {
  /**
   * The SurfaceTexture comes from native code and is wrapped in a Surface for Canvas drawing.
   */
  public TexturePanel() {
    super(nativeTextureNew());
    surfaceTexture = nativeTextureInit(handle);
    surface = new Surface(surfaceTexture);
  }

  private synchronized TexturePanel setSize(int w, int h) {
    nativeTextureSize(handle, w, h);
    return this;
  }

  public final TexturePanel setTextureUnit(int resourceId) {
    return drawBitmap(loadBitmap(resourceId));
  }

  public final synchronized TexturePanel drawBitmap(Bitmap bitmap) {
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    // The native texture is resized to match the bitmap before drawing.
    setSize(width, height);
    /* Draw into the surface and push it to the native texture */
    Canvas canvas = surface.lockCanvas(null);
    try {
      canvas.drawBitmap(bitmap, 0, 0, null);
    } finally {
      // The canvas is always unlocked and posted, even when drawing throws.
      surface.unlockCanvasAndPost(canvas);
    }
    // Native code reads the new frame only after the canvas has been posted.
    nativeTextureUpdate(handle);
    return this;
  }

  public final synchronized TexturePanel drawView(View view) {
    // The texture takes the view's laid-out size, so the view must be measured and laid out first.
    width = view.getWidth();
    height = view.getHeight();
    setSize(width, height);
    /* Draw into the surface and push it to the native texture */
    Canvas canvas = surface.lockCanvas(null);
    try {
      view.draw(canvas);
    } finally {
      surface.unlockCanvasAndPost(canvas);
    }
    nativeTextureUpdate(handle);
    return this;
  }

  /**
   * The Surface is released before the native texture behind it.
   */
  @Override public final void release() {
    surface.release();
    super.release();
  }

  private SurfaceTexture surfaceTexture;
  public final Surface surface;
  private int width, height;
}
