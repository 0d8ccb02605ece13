/*
 * Creates a native panorama node from one or more texture panels, passing their handles in order.
 * It exposes each panel's Surface so callers can draw into the panels. After new content is drawn,
 * updateFrame notifies the native node, and release frees every panel before the node itself.
 */
package com.landevia.vr;

import android.view.Surface;

/* A panorama node backed by one or more texture panels */
public final class PanoramaNode extends Node {
  public PanoramaNode(int disparity) {
    this(createPanels(disparity), disparity);
  }

  public PanoramaNode(TexturePanel panel, int disparity) {
    this(new TexturePanel[] { panel }, 1);
  }

  private PanoramaNode(TexturePanel[] panels, int disparity) {
    super(nativePanoramaNew(panels.length, toPanelIds(panels), disparity));
    this.panels = panels;
  }

  private static int[] toPanelIds(TexturePanel[] panels) {
    int[] panelIds = new int[panels.length];
    for (int i = 0; i < panels.length; i ++) {
      panelIds[i] = panels[i].handle;
    }
    return panelIds;
  }

  /**
   * Disparity 111 yields two panels, 112 yields four, and any other value yields one; each slot
   * gets a fresh TexturePanel.
   */
  private static TexturePanel[] createPanels(int disparity) {
    TexturePanel[] new_panels;
    switch (disparity) {
      case 111:
        new_panels = new TexturePanel[2];
        break;
      case 112:
        new_panels = new TexturePanel[4];
        break;
      default:
        new_panels = new TexturePanel[1];
    }
    for (int i = 0; i < new_panels.length; i ++) {
      new_panels[i] = new TexturePanel();
    }
    return new_panels;
  }

  @Override public final void release() {
    for (TexturePanel panel : panels) {
      panel.release();
    }
    super.release();
  }

  public final void updateFrame() {
    nativeFrameAvailable(handle);
  }

  /**
   * Surfaces come back in the same order as the panel handles given to the native node, and a new
   * array is built on each call.
   */
  public final Surface[] getSurfaces() {
    Surface[] surfaces = new Surface[panels.length];
    for (int i = 0; i < panels.length; i ++) {
      surfaces[i] = panels[i].surface;
    }
    return surfaces;
  }

  private TexturePanel[] panels;
}
