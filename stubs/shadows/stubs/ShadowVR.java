// Stand-in for the native renderer libjaunt-cardboard (VR.native*): a Robolectric shadow that keeps
// the handles, the node tree under the three roots and each node's last values, gives real
// SurfaceTextures, passes audio through with the gain applied, and describes the visible scene.
package stubs;

import android.graphics.SurfaceTexture;
import com.landevia.vr.VR;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VR.class)
public class ShadowVR {
  /** One native object: a group, a rectangle, a cylinder, a panorama or a texture. */
  public static final class RenderNode {
    public final int handle;
    public final String kind;
    public final List<RenderNode> children = new ArrayList<>();
    public int[] textures = new int[0];
    private float alphaFrom = 1, alphaTo = 1;
    private double alphaStart, alphaDuration;
    public float[] color = {1, 1, 1};
    public float[] position = {0, 0, 0};
    public float[] scale = {1, 1, 1};
    public float[] rotation = {0, 0, 0};
    public int width, height, updates, frames;
    public SurfaceTexture surfaceTexture;

    /** The alpha now, as the renderer animates it (times in wall-clock seconds). */
    public synchronized float alpha() {
      double t = (System.currentTimeMillis() / 1000.0 - alphaStart) / alphaDuration;
      return t >= 1 || Double.isNaN(t) ? alphaTo : t <= 0 ? alphaFrom
          : (float) (alphaFrom + (alphaTo - alphaFrom) * t);
    }

    RenderNode(int handle, String kind) {
      this.handle = handle;
      this.kind = kind;
    }
  }

  public static final Map<Integer, RenderNode> nodes = new LinkedHashMap<>();
  public static int backdrop, camera, world;
  private static int nextHandle = 1;

  private static synchronized int add(String kind, int... textures) {
    RenderNode node = new RenderNode(nextHandle++, kind);
    node.textures = textures;
    nodes.put(node.handle, node);
    return node.handle;
  }

  public static synchronized RenderNode node(int handle) {
    return nodes.get(handle);
  }

  @Implementation protected static synchronized void nativeRelease(int handle) {
    nodes.remove(handle);
  }

  @Implementation protected static int nativeRectangleNew(int texture, float width, float height) {
    return add("rectangle", texture);
  }

  @Implementation protected static int nativeCylinderNew(int texture, float radius, float height) {
    return add("cylinder", texture);
  }

  @Implementation protected static int nativePanoramaNew(int count, int[] panels, int disparity) {
    return add("panorama", panels);
  }

  @Implementation protected static int nativeGroupNew() {
    return add("group");
  }

  @Implementation protected static int nativeTextureNew() {
    return add("texture");
  }

  @Implementation protected static synchronized SurfaceTexture nativeTextureInit(int handle) {
    return node(handle).surfaceTexture = new SurfaceTexture(handle);
  }

  @Implementation protected static synchronized void nativeTextureSize(int handle, int w, int h) {
    RenderNode node = node(handle);
    node.width = w;
    node.height = h;
  }

  @Implementation protected static synchronized void nativeTextureUpdate(int handle) {
    node(handle).updates++;
  }

  @Implementation protected static synchronized void nativeFrameAvailable(int handle) {
    node(handle).frames++;
  }

  @Implementation protected static synchronized void nativeTranslate(int handle, float x, float y,
      float z, double start, double duration, int easing) {
    node(handle).position = new float[] {x, y, z};
  }

  @Implementation protected static synchronized void nativeRotate(int handle, float x, float y,
      float z, double start, double duration, int easing) {
    node(handle).rotation = new float[] {x, y, z};
  }

  @Implementation protected static synchronized void nativeScale(int handle, float x, float y,
      float z, double start, double duration, int easing) {
    node(handle).scale = new float[] {x, y, z};
  }

  @Implementation protected static synchronized void nativeAlpha(int handle, float alpha,
      double start, double duration, int easing) {
    RenderNode node = node(handle);
    node.alphaFrom = node.alpha();
    node.alphaTo = alpha;
    node.alphaStart = start;
    node.alphaDuration = duration;
  }

  @Implementation protected static synchronized void nativeColor(int handle, float r, float g,
      float b, double start, double duration, int easing) {
    node(handle).color = new float[] {r, g, b};
  }

  @Implementation protected static synchronized void nativeGroupAdd(int group, int child) {
    node(group).children.add(node(child));
  }

  @Implementation protected static synchronized void nativeGroupRemove(int group, int child) {
    node(group).children.remove(node(child));
  }

  @Implementation protected static void nativeSetBackdrop(int handle) {
    backdrop = handle;
  }

  @Implementation protected static void nativeSetCamera(int handle) {
    camera = handle;
  }

  @Implementation protected static void nativeSetWorld(int handle) {
    world = handle;
  }

  /**
   * Mixes the tracks that AudioThread laid one after another (each channels x 1024 bytes of 16-bit
   * samples, 512 frames) down to 512 stereo frames at the start of the buffer, with the gain
   * applied: a mono track goes to both sides; the spatial mix is left out.
   */
  @Implementation protected static void nativeProcessAudio(byte[] buffer, int tracks,
      int channels, int bytesPerChannel, float gain, int group, float yaw, float pitch,
      boolean reindex) {
    short[] in = new short[channels * bytesPerChannel / 2];
    java.nio.ByteBuffer.wrap(buffer, 0, in.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .asShortBuffer().get(in);
    int perTrack = tracks > 0 ? channels / tracks : 0;
    int frames = bytesPerChannel / 2;
    for (int f = 0; f < frames; f++) {
      float left = 0, right = 0;
      for (int t = 0; t < tracks; t++) {
        int base = t * perTrack * frames + f * perTrack;
        left += in[base];
        right += in[base + (perTrack > 1 ? 1 : 0)];
      }
      put(buffer, 4 * f, left * gain);
      put(buffer, 4 * f + 2, right * gain);
    }
  }

  private static void put(byte[] buffer, int at, float value) {
    int sample = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    buffer[at] = (byte) sample;
    buffer[at + 1] = (byte) (sample >> 8);
  }

  /** The panels under the three roots that show (effective alpha above 0), a line each. */
  public static synchronized List<String> describe() {
    List<String> lines = new ArrayList<>();
    describe(node(backdrop), 1, "backdrop", lines);
    describe(node(world), 1, "world", lines);
    describe(node(camera), 1, "camera", lines);
    return lines;
  }

  private static void describe(RenderNode node, float alpha, String root, List<String> lines) {
    if (node == null || (alpha *= node.alpha()) <= 0) return;
    StringBuilder line = new StringBuilder(String.format(Locale.US, "%s %s#%d alpha=%.2f at (%.1f,%.1f,%.1f)",
        root, node.kind, node.handle, alpha, node.position[0], node.position[1], node.position[2]));
    for (int texture : node.textures) {
      RenderNode t = node(texture);
      if (t != null) line.append(String.format(Locale.US, " texture#%d %dx%d drawn %d",
          t.handle, t.width, t.height, t.updates));
    }
    if (node.frames > 0) line.append(", video frames ").append(node.frames);
    if (!node.kind.equals("group")) lines.add(line.toString());
    for (RenderNode child : node.children) describe(child, alpha, root, lines);
  }

  /** Resets the renderer between runs in one process. */
  public static synchronized void reset() {
    nodes.clear();
    backdrop = camera = world = 0;
  }
}
