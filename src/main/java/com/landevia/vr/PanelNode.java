/*
 * Draws bitmaps, drawable resources or inflated text layouts onto a texture panel that a native
 * rectangle node displays. The no-argument and size constructors create their own panel with a
 * square size, defaulting to 0.003. Each setter draws into that panel and returns this for
 * chaining.
 */
package com.landevia.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.landevia.preview.jackwhite.R;

/* A simple panel Node that supports painting custom View objects */
public final class PanelNode extends Node {
  public PanelNode() {
    this(0.003f);
  }

  public PanelNode(float size) {
    this(size, size);
  }

  private PanelNode(float width, float height) {
    this(new TexturePanel(), width, height);
  }

  public PanelNode(TexturePanel texturePanel, float height) {
    this(texturePanel, 0.001f, 0.001f);
  }

  private PanelNode(TexturePanel texturePanel, float width, float height) {
    super(nativeRectangleNew(texturePanel.handle, width, height));
    this.texturePanel = texturePanel;
  }

  public final PanelNode setBitmap(Bitmap bitmap) {
    texturePanel.drawBitmap(bitmap);
    return this;
  }

  public final PanelNode setView(View view) {
    texturePanel.drawView(view);
    return this;
  }

  public final PanelNode setText(String text) {
    return inflateText(text, R.layout.label);
  }

  /**
   * The layout must contain a TextView with id text. Measuring with spec 0 (unspecified) lets the
   * view size itself to its content, and layout then sets the width and height that drawView reads
   * to size the texture.
   */
  public final synchronized PanelNode inflateText(String text, int layoutId) {
    LayoutInflater inflater = (LayoutInflater)VR.appContext.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(layoutId, null);
    TextView label = (TextView)view.findViewById(R.id.text);
    label.setText(text);
    view.measure(0, 0);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    return setView(view);
  }

  public final PanelNode setTextureUnit(int resourceId) {
    texturePanel.setTextureUnit(resourceId);
    return this;
  }

  private TexturePanel texturePanel;
}
