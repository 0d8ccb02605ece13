// Stand-in for the native demuxer libjaunt-media (MediaReader.native*), as a Robolectric shadow:
// demuxes MP4 for real through mp4parser (Mp4File), reading the file through the given
// MediaSource. Fills the fields the Java side reads, returns packets in file order with their
// times (video as Annex-B, audio as raw frames), seeks, and gives the title (Name) and album
// (Album) metadata. A packet whose bytes have not arrived yet gives 0 and is finished later.
package stubs;

import com.landevia.media.MediaPacket;
import com.landevia.media.MediaReader;
import com.landevia.media.MediaSource;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MediaReader.class)
public class ShadowMediaReader {
  private static final Map<Integer, Demuxer> demuxers = new ConcurrentHashMap<>();
  private static final AtomicInteger nextHandle = new AtomicInteger(1);

  @RealObject private MediaReader reader;

  private static final class Demuxer {
    final Mp4File file;
    final MediaSource source;
    /** The packet being read (its track), its bytes and how many have arrived. */
    int track = -1;
    byte[] data;
    int fill;

    Demuxer(Mp4File file, MediaSource source) {
      this.file = file;
      this.source = source;
    }
  }

  static Mp4File.Track track(int handle, int index) {
    Demuxer d = demuxers.get(handle);
    return d == null || index < 0 || index >= d.file.tracks.size() ? null : d.file.tracks.get(index);
  }

  @Implementation
  protected int nativeInit(final MediaSource stream) {
    Mp4File file;
    try {
      file = Mp4File.open(new Mp4File.Input() {
        @Override public long length() throws IOException {
          long length = stream.length();
          if (length <= 0) throw new IOException("no length: " + length);
          return length;
        }

        @Override public void seek(long position) throws IOException {
          if (stream.seek(position) < 0) throw new IOException("seek failed: " + position);
        }

        @Override public int read(byte[] b, int off, int len) {
          return stream.read(ByteBuffer.wrap(b), off, len, true);
        }
      });
    } catch (IOException | RuntimeException e) {
      return 0;
    }
    reader.ntracks = file.tracks.size();
    reader.duration = file.duration;
    reader.bitrate = file.duration > 0 ? (int) (file.length * 8 / file.duration) : 0;
    for (Mp4File.Track t : file.tracks) {
      reader.maxsize = Math.max(reader.maxsize, t.maxsize);
      reader.npackets += t.sizes.length;
    }
    int handle = nextHandle.getAndIncrement();
    demuxers.put(handle, new Demuxer(file, stream));
    return handle;
  }

  @Implementation
  protected String nativeGetMeta(int handle, String name) {
    Demuxer d = demuxers.get(handle);
    if (d == null) return null;
    return name.equals("Name") ? d.file.title : name.equals("Album") ? d.file.album : null;
  }

  @Implementation
  protected int nativeRead(int handle, MediaPacket pkt, ByteBuffer buf, int bufsize, int what) {
    Demuxer d = demuxers.get(handle);
    if (d == null) return -2;
    if (d.data == null) {
      // the next packet in file order among the selected tracks
      long first = Long.MAX_VALUE;
      for (int i = 0; i < d.file.tracks.size(); i++) {
        Mp4File.Track t = d.file.tracks.get(i);
        if ((what & (1 << i)) != 0 && t.next < t.sizes.length && t.offsets[t.next] < first) {
          first = t.offsets[t.next];
          d.track = i;
        }
      }
      if (first == Long.MAX_VALUE) return -1;
      d.data = new byte[d.file.tracks.get(d.track).sizes[d.file.tracks.get(d.track).next]];
      d.fill = 0;
    }
    Mp4File.Track t = d.file.tracks.get(d.track);
    if (d.source.seek(t.offsets[t.next] + d.fill) < 0) return -2;
    while (d.fill < d.data.length) {
      int n = d.source.read(ByteBuffer.wrap(d.data), d.fill, d.data.length - d.fill, false);
      if (n == 0) return 0;
      if (n < 0) return -2;
      d.fill += n;
    }
    byte[] data = t.nalLength > 0 ? Mp4File.toAnnexB(d.data, t.nalLength) : d.data;
    d.data = null;
    if (data.length > bufsize) return -2;
    ((Buffer) buf).clear();
    buf.put(data);
    pkt.track = d.track;
    pkt.index = t.next;
    pkt.pts = t.pts[t.next];
    pkt.sync = t.sync[t.next];
    t.next++;
    return data.length;
  }

  /** Seeks each track to the last sync packet at or before pts; pts <= 0 is the start. */
  @Implementation
  protected int nativeSeek(int handle, double pts, int mask, int flags, int backward) {
    Demuxer d = demuxers.get(handle);
    if (d == null || d.file.tracks.isEmpty()) return -1;
    d.data = null;
    long first = Long.MAX_VALUE;
    for (Mp4File.Track t : d.file.tracks) {
      t.next = 0;
      for (int i = 0; pts > 0 && i < t.pts.length && t.pts[i] <= pts; i++) {
        if (t.sync[i]) t.next = i;
      }
      if (t.next < t.offsets.length) first = Math.min(first, t.offsets[t.next]);
    }
    return first == Long.MAX_VALUE ? 0 : d.source.seek(first) < 0 ? -2 : 0;
  }

  @Implementation
  protected void nativeRelease(int handle) {
    demuxers.remove(handle);
  }
}
