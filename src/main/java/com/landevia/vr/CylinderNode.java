/*
 * Builds a native cylinder on the panel's texture handle with the fixed arguments 10 and 3.
 */
package com.landevia.vr;

public final class CylinderNode extends Node  {
  public CylinderNode(TexturePanel texturePanel, float height, float zRotation) {
    super(nativeCylinderNew(texturePanel.handle, 10, 3));
  }
}
