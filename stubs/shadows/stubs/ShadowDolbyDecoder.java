// Stand-in for the vendor audio decoder libARenderer/libBaseAudioDecoder/libDolbyDecoder
// (com.zalsalin.DolbyDecoder natives), as a Robolectric shadow: a plain one. Each E-AC-3 frame
// decodes to silence of its length (256 samples a block, read from the frame header) and renders
// to that many silent stereo 16-bit frames; the rotation is accepted and not used.
package stubs;

import com.zalsalin.DolbyDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DolbyDecoder.class)
public class ShadowDolbyDecoder {
  /** Frames of one full E-AC-3 frame (6 blocks of 256 samples). */
  private static final int FRAME = 1536;
  private static final AtomicInteger nextHandle = new AtomicInteger(1);

  @Implementation protected int nativeDolbyDecoderAllocate() {
    return nextHandle.getAndIncrement();
  }

  @Implementation protected void nativeDolbyDecoderRelease(int decoder) {}

  @Implementation protected boolean nativeDolbyDecoderInit(int decoder, ByteBuffer info, int size) {
    return true;
  }

  @Implementation protected int nativeDolbyDecoderGetMaxOutputBufferSize(int decoder) {
    return FRAME * 4;
  }

  /** Writes the frame's samples as silent stereo frames; gives 0 for a frame without sync word. */
  @Implementation protected int nativeDolbyDecoderDecode(int decoder, ByteBuffer in, int maxIn,
      ByteBuffer out) {
    if (maxIn < 5 || (in.get(0) & 0xff) != 0x0b || (in.get(1) & 0xff) != 0x77) return 0;
    int fscod = (in.get(4) & 0xff) >> 6, numblkscod = ((in.get(4) & 0xff) >> 4) & 3;
    int blocks = fscod == 3 ? 6 : new int[] {1, 2, 3, 6}[numblkscod];
    int n = Math.min(blocks * 256 * 4, out.capacity());
    ((Buffer) out).clear();
    out.put(new byte[n]);
    return n;
  }

  @Implementation protected int nativeDolbyRendererAllocate() {
    return nextHandle.getAndIncrement();
  }

  @Implementation protected void nativeDolbyRendererRelease(int renderer) {}

  @Implementation protected boolean nativeDolbyRendererRotation(int renderer, float x, float y,
      float z, float w) {
    return true;
  }

  @Implementation protected boolean nativeDolbyRendererInit(int renderer, int sampleRate) {
    return true;
  }

  @Implementation protected int nativeDolbyRendererGetMaxOutputBufferSize(int renderer) {
    return FRAME * 4;
  }

  @Implementation protected int nativeDolbyRendererRender(int renderer, ByteBuffer in, int maxIn,
      ByteBuffer out, int sampleRate, int samplesPerPacket) {
    int n = Math.min(Math.min(maxIn, samplesPerPacket * 4), out.capacity());
    ((Buffer) out).clear();
    out.put(new byte[n]);
    return n;
  }
}
