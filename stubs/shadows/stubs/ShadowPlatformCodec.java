// Stand-in for the phone's platform decoders behind MediaCodec: Robolectric's MediaCodec passes
// each input buffer through to the output unchanged, but with 512-byte buffers, which a video's
// packets overflow. This shadow registers, for each decoder type asked for, the same pass-through
// codec with buffers of the size a phone's decoder takes packets of (512 KiB).
package stubs;

import android.media.MediaCodec;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowPlatformCodec extends ShadowMediaCodec {
  private static final int BUFFER_SIZE = 512 * 1024;

  @Override
  @Implementation
  protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
    if (!encoder) {
      addDecoder(name, new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, (in, out) -> out.put(in)));
    }
    super.__constructor__(name, nameIsType, encoder);
  }
}
