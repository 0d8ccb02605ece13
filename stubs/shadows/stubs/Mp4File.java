// Part of the stand-in for the native demuxer libjaunt-media (see ShadowMediaReader) and for the
// platform's MediaMetadataRetriever (see ShadowMp4MetadataRetriever): an MP4 file read through
// mp4parser (org.mp4parser:isoparser). Only the top-level box headers and the moov box are read up
// front; samples are read on demand, so a file still downloading can be opened once its moov is in.
package stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleAlbumBox;
import org.mp4parser.boxes.apple.AppleCoverBox;
import org.mp4parser.boxes.apple.AppleItemListBox;
import org.mp4parser.boxes.apple.AppleNameBox;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.ByteBufferByteChannel;
import org.mp4parser.tools.Path;

/**
 * Scans the top-level box headers (a 32-bit size, a 64-bit size when that is 1, the rest of the
 * file when it is 0, stopping on a size below 8), then reads only the moov box into memory and
 * parses it with mp4parser. Only video and audio tracks are kept, each with its codec setup: AVC
 * parameter sets turned into Annex-B, AAC config bytes, or the dec3 box payload. The chunk,
 * timing, composition and sync tables are expanded into one offset, size, pts and sync flag per
 * sample. Title, album and cover come from the Apple item list.
 */
final class Mp4File {
  /** Where the bytes come from. */
  interface Input {
    long length() throws IOException;

    void seek(long position) throws IOException;

    /** Reads up to len bytes; 0 when nothing is there yet, below 0 on end or error. */
    int read(byte[] b, int off, int len) throws IOException;
  }

  /** One video or audio track and its sample table. */
  static final class Track {
    String codec;
    boolean video;
    int width, height, sampleRate, channels, bitrate, maxsize, nalLength;
    double fps, duration;
    byte[] csd0, csd1;
    long[] offsets;
    int[] sizes;
    double[] pts;
    boolean[] sync;
    /** The next sample to read. */
    int next;
  }

  final List<Track> tracks = new ArrayList<>();
  final long length;
  double duration;
  String title, album;
  byte[] cover;

  private Mp4File(long length) {
    this.length = length;
  }

  /** Reads the box headers up to the moov box and parses it; throws if there is none. */
  static Mp4File open(Input in) throws IOException {
    long length = in.length();
    byte[] header = new byte[16];
    for (long pos = 0; pos + 8 <= length; ) {
      in.seek(pos);
      readFully(in, header, 0, 8);
      ByteBuffer b = ByteBuffer.wrap(header);
      long size = b.getInt(0) & 0xffffffffL;
      String type = new String(header, 4, 4, "ISO-8859-1");
      if (size == 1) {
        readFully(in, header, 8, 8);
        size = b.getLong(8);
      } else if (size == 0) {
        size = length - pos;
      }
      if (size < 8) break;
      if (type.equals("moov")) {
        byte[] moov = new byte[(int) size];
        in.seek(pos);
        readFully(in, moov, 0, moov.length);
        Mp4File file = new Mp4File(length);
        file.parse(new IsoFile(new ByteBufferByteChannel(ByteBuffer.wrap(moov))).getMovieBox());
        return file;
      }
      pos += size;
    }
    throw new IOException("no moov box");
  }

  private static void readFully(Input in, byte[] b, int off, int len) throws IOException {
    while (len > 0) {
      int n = in.read(b, off, len);
      if (n <= 0) throw new IOException("read failed: " + n);
      off += n;
      len -= n;
    }
  }

  private void parse(MovieBox moov) {
    duration = (double) moov.getMovieHeaderBox().getDuration() / moov.getMovieHeaderBox().getTimescale();
    for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
      HandlerBox hdlr = Path.getPath(trak, "mdia/hdlr");
      String handler = hdlr == null ? "" : hdlr.getHandlerType();
      if (!handler.equals("vide") && !handler.equals("soun")) continue;
      MediaHeaderBox mdhd = Path.getPath(trak, "mdia/mdhd");
      SampleTableBox stbl = Path.getPath(trak, "mdia/minf/stbl");
      SampleEntry entry = (SampleEntry) stbl.getSampleDescriptionBox().getBoxes().get(0);
      Track t = new Track();
      t.codec = entry.getType();
      t.video = handler.equals("vide");
      t.duration = (double) mdhd.getDuration() / mdhd.getTimescale();
      if (entry instanceof VisualSampleEntry) {
        VisualSampleEntry v = (VisualSampleEntry) entry;
        t.width = v.getWidth();
        t.height = v.getHeight();
        AvcConfigurationBox avcC = Path.getPath(v, "avcC");
        if (avcC != null) {
          t.nalLength = avcC.getLengthSizeMinusOne() + 1;
          t.csd0 = annexB(avcC.getSequenceParameterSets());
          t.csd1 = annexB(avcC.getPictureParameterSets());
        }
      } else if (entry instanceof AudioSampleEntry) {
        AudioSampleEntry a = (AudioSampleEntry) entry;
        t.sampleRate = (int) a.getSampleRate();
        t.channels = a.getChannelCount();
        ESDescriptorBox esds = Path.getPath(a, "esds");
        if (esds != null) {
          DecoderConfigDescriptor dcd = esds.getEsDescriptor().getDecoderConfigDescriptor();
          AudioSpecificConfig asc = dcd == null ? null : dcd.getAudioSpecificInfo();
          if (asc != null) t.csd0 = asc.getConfigBytes();
        }
        for (Box box : a.getBoxes()) {
          if (box.getType().equals("dec3")) t.csd0 = content(box);
        }
      }
      samples(t, stbl, mdhd.getTimescale());
      tracks.add(t);
    }
    AppleItemListBox ilst = Path.getPath(moov, "udta/meta/ilst");
    if (ilst != null) {
      for (AppleNameBox b : ilst.getBoxes(AppleNameBox.class)) title = b.getValue();
      for (AppleAlbumBox b : ilst.getBoxes(AppleAlbumBox.class)) album = b.getValue();
      for (AppleCoverBox b : ilst.getBoxes(AppleCoverBox.class)) cover = b.getCoverData();
    }
  }

  private static void samples(Track t, SampleTableBox stbl, long timescale) {
    int n = (int) stbl.getSampleSizeBox().getSampleCount();
    long[] chunks = stbl.getChunkOffsetBox().getChunkOffsets();
    long[] perChunk = stbl.getSampleToChunkBox().blowup(chunks.length);
    long[] deltas = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
    CompositionTimeToSample ctts = stbl.getCompositionTimeToSample();
    int[] shifts = ctts == null ? null : CompositionTimeToSample.blowupCompositionTimes(ctts.getEntries());
    SyncSampleBox stss = stbl.getSyncSampleBox();
    t.offsets = new long[n];
    t.sizes = new int[n];
    t.pts = new double[n];
    t.sync = new boolean[n];
    long dts = 0, total = 0;
    int s = 0;
    for (int c = 0; c < chunks.length && s < n; c++) {
      long offset = chunks[c];
      for (long k = 0; k < perChunk[c] && s < n; k++, s++) {
        t.sizes[s] = (int) stbl.getSampleSizeBox().getSampleSizeAtIndex(s);
        t.offsets[s] = offset;
        offset += t.sizes[s];
        total += t.sizes[s];
        t.maxsize = Math.max(t.maxsize, t.sizes[s]);
        long shift = shifts != null && s < shifts.length ? shifts[s] : 0;
        t.pts[s] = (double) (dts + shift) / timescale;
        dts += s < deltas.length ? deltas[s] : 0;
        t.sync[s] = stss == null;
      }
    }
    if (stss != null) {
      for (long number : stss.getSampleNumber()) {
        if (number >= 1 && number <= n) t.sync[(int) number - 1] = true;
      }
    }
    // Length prefixes shorter than a start code make the Annex-B form a little longer.
    if (t.nalLength > 0 && t.nalLength < 4) t.maxsize *= 2;
    double seconds = t.duration > 0 ? t.duration : (double) dts / timescale;
    t.bitrate = seconds > 0 ? (int) (total * 8 / seconds) : 0;
    t.fps = t.video && seconds > 0 ? n / seconds : 0;
  }

  private static byte[] annexB(List<ByteBuffer> units) {
    ByteBuffer out = ByteBuffer.allocate(units.stream().mapToInt(u -> u.remaining() + 4).sum());
    for (ByteBuffer u : units) out.putInt(1).put(u.duplicate());
    return out.array();
  }

  private static byte[] content(Box box) {
    ByteBuffer b = ByteBuffer.allocate((int) box.getSize());
    try {
      box.getBox(new ByteBufferByteChannel(b));
    } catch (IOException e) {
      return null;
    }
    byte[] all = b.array();
    return java.util.Arrays.copyOfRange(all, 8, all.length);
  }

  /** Rewrites length-prefixed NAL units (as stored in MP4) with Annex-B start codes. */
  static byte[] toAnnexB(byte[] sample, int nalLength) {
    if (nalLength == 4) {
      for (int i = 0; i + 4 <= sample.length; ) {
        int len = ByteBuffer.wrap(sample, i, 4).getInt();
        sample[i] = sample[i + 1] = sample[i + 2] = 0;
        sample[i + 3] = 1;
        i += 4 + len;
      }
      return sample;
    }
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(sample.length * 2);
    for (int i = 0; i + nalLength <= sample.length; ) {
      int len = 0;
      for (int k = 0; k < nalLength; k++) len = (len << 8) | (sample[i + k] & 0xff);
      i += nalLength;
      len = Math.min(len, sample.length - i);
      out.write(new byte[] {0, 0, 0, 1}, 0, 4);
      out.write(sample, i, len);
      i += len;
    }
    return out.toByteArray();
  }
}
