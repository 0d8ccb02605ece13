package com.landevia.vr;

/* Wrapper for generic native Node objects */
public class Node extends VR {
  /**
   * Cached values mirror what was last sent to native code, so relative calls and getters can work
   * without querying it.
   */
  private float red = 1, green = 1, blue = 1, alpha = 1;
  private float rotX, rotY, rotZ;
  private float posX, posY, posZ;
  private float scaleX = 1, scaleY = 1, scaleZ = 1;

  protected Node(int handle) { super(handle); }

  /** Set alpha immediately */
  public final Node setAlpha(float value) { return fadeAlpha(value, 0, 0); }
  /** Fade alpha over time */
  public final Node fadeAlpha(float alpha, long startMs, long durationMs) {
    // All animations use easing mode 49; a duration of 0 applies the value immediately.
    return animateAlpha(alpha, startMs, durationMs, 49); }

  /** Set scale immediately */
  public final Node setScale(float value) { return scaleTo(value, value, value, 0, 0); }
  /** Scale node by the given factor */
  public final Node scaleBy(float value) {
    return scaleTo(scaleX * value, scaleY * value, scaleZ * value, 0, 0); }
  /** Rotate about X and Y relative to the current angle, immediately */
  public final Node rotateXY(float x, float y, float z) {
    return rotateBy(x, y, 0, 0, 0); }
  /** Scale axes over time */
  public final Node scaleTo(float x, float y, float z, long startMs, long durationMs) {
    return animateScale(x, y, z, startMs, durationMs, 49); }

  /** Rotate Y deterministically */
  public final Node rotateY(float angle, float y, float z) {
    return rotateTo(0, y, 0, 0, 0); }
  /** Rotate node in absolute degrees over time */
  public final Node rotateTo(float x, float y, float z, long startMs, long durationMs) {
    rotX = x;
    rotY = y;
    rotZ = z;
    // Times are converted from milliseconds to seconds for native code, for example 400 ms becomes
    // 0.4.
    nativeRotate(handle, x, y, z, startMs / 1000.0, durationMs / 1000.0, 49);
    return this;
  }
  /** Rotate node by degrees relative to the current angle */
  public final Node rotateBy(float x, float y, float z, long startMs, long durationMs) {
    return rotateTo(rotX + x, rotY + y, rotZ + z, startMs, durationMs); }

  /** Translate Y-Z plane deterministically */
  public final Node translateYZ(float x, float y, float z) {
    return translateTo(0, y, z, 0, 0); }
  /** Translate node to an absolute position over time */
  public final Node translateTo(float x, float y, float z, long startMs, long durationMs) {
    return animateTranslate(x, y, z, startMs, durationMs, 49); }
  /** Translate node relative to the current position */
  public final Node translateBy(float x, float y, float z) {
    return translateTo(posX + x, posY + y, posZ + z, 0, 0); }

  /* Get the average brightness from 0-1 */
  public final float getBrightness() { return (red + green + blue) / 3; }
  /* Get the alpha value from 0-1 */
  public final float getAlpha() { return alpha; }
  /** Set the color brightness immediately */
  public final Node setColor(float value) { return fadeColor(value, 0, 0); }
  /** Fade the color brightness over time */
  public final Node fadeColor(float value, long startMs, long durationMs) {
    return animateColor(value, startMs, durationMs, 49); }

  private synchronized Node animateAlpha(float value, long startMs, long durationMs, int easing) {
    // Alpha is clamped to 0..1, for example 1.5 becomes 1, so getAlpha never goes outside that
    // range.
    alpha = Math.max(0, Math.min(value, 1));
    nativeAlpha(handle, alpha, startMs / 1000.0, durationMs / 1000.0, easing);
    return this;
  }

  private synchronized Node animateTranslate(float x, float y, float z, long startMs, long durationMs, int easing) {
    posX = x;
    posY = y;
    posZ = z;
    nativeTranslate(handle, x, y, z, startMs / 1000.0, durationMs / 1000.0, easing);
    return this;
  }

  private synchronized Node animateScale(float x, float y, float z, long startMs, long durationMs, int easing) {
    scaleX = x;
    scaleY = y;
    scaleZ = z;
    nativeScale(handle, x, y, z, startMs / 1000.0, durationMs / 1000.0, easing);
    return this;
  }

  private synchronized Node animateColor(float value, long startMs, long durationMs, int easing) {
    // A single brightness is applied to all three channels and clamped to 0..1.
    red = green = blue = Math.max(0, Math.min(value, 1));
    nativeColor(handle, red, green, blue, startMs / 1000.0, durationMs / 1000.0, easing);
    return this;
  }
}
