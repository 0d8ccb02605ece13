// Stand-in for the native demuxer libjaunt-media (MediaTrack.nativeInit), as a Robolectric shadow:
// fills one track's fields (codec, sizes, rates, codec-specific data) from the file that
// ShadowMediaReader opened.
package stubs;

import com.landevia.media.MediaTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MediaTrack.class)
public class ShadowMediaTrack {
  @RealObject private MediaTrack track;

  @Implementation
  protected int nativeInit(int handle, int trackIdx) {
    Mp4File.Track t = ShadowMediaReader.track(handle, trackIdx);
    if (t == null) return 0;
    track.codec = t.codec;
    track.bitrate = t.bitrate;
    track.maxsize = t.maxsize;
    track.npackets = t.sizes.length;
    track.width = t.width;
    track.height = t.height;
    track.fps = t.fps;
    track.samplerate = t.sampleRate;
    track.nchannels = t.channels;
    track.duration = t.duration;
    track.csd0 = t.csd0;
    track.csd1 = t.csd1;
    return trackIdx + 1;
  }
}
