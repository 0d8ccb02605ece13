// Stand-in for the platform's MediaMetadataRetriever, whose Robolectric shadow knows only what a
// test registers: this one reads the MP4 file itself through mp4parser (Mp4File). Metadata: video
// width and height, duration (ms), title, album, has-video/has-audio. Frames are not decoded here:
// getFrameAtTime gives the picture the file carries as its cover (ilst covr), scaled to the video
// size, or null when it carries none.
package stubs;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever {
  private Mp4File file;

  @Implementation protected void __constructor__() {}

  @Implementation protected void setDataSource(String path) {
    try (InputStream in = new FileInputStream(path)) {
      open(in);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Implementation protected void setDataSource(Context context, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      setDataSource(uri.getPath());
      return;
    }
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      open(in);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private void open(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[65536];
    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    final byte[] bytes = out.toByteArray();
    file = Mp4File.open(new Mp4File.Input() {
      long position;

      @Override public long length() {
        return bytes.length;
      }

      @Override public void seek(long p) {
        position = p;
      }

      @Override public int read(byte[] b, int off, int len) {
        int n = (int) Math.min(len, bytes.length - position);
        if (n <= 0) return -1;
        System.arraycopy(bytes, (int) position, b, off, n);
        position += n;
        return n;
      }
    });
  }

  private Mp4File.Track video() {
    for (Mp4File.Track t : file.tracks) if (t.video) return t;
    return null;
  }

  @Implementation protected String extractMetadata(int key) {
    if (file == null) throw new IllegalStateException("no data source");
    Mp4File.Track video = video();
    switch (key) {
      case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
        return video == null ? null : String.valueOf(video.width);
      case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
        return video == null ? null : String.valueOf(video.height);
      case MediaMetadataRetriever.METADATA_KEY_DURATION:
        return String.valueOf(Math.round(file.duration * 1000));
      case MediaMetadataRetriever.METADATA_KEY_TITLE:
        return file.title;
      case MediaMetadataRetriever.METADATA_KEY_ALBUM:
        return file.album;
      case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
        return video == null ? null : "yes";
      case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
        for (Mp4File.Track t : file.tracks) if (!t.video) return "yes";
        return null;
      // Other keys, such as the mime type, bitrate or rotation that the platform retriever reports
      // for an MP4, give null in this stub.
      default:
        return null;
    }
  }

  /**
   * Unlike the platform retriever, which decodes the frame nearest timeUs as option asks, this
   * stub ignores both arguments and returns the same scaled cover for every time.
   */
  @Implementation protected Bitmap getFrameAtTime(long timeUs, int option) {
    Mp4File.Track video = file == null ? null : video();
    if (video == null || file.cover == null) return null;
    Bitmap cover = BitmapFactory.decodeByteArray(file.cover, 0, file.cover.length);
    return cover == null ? null : Bitmap.createScaledBitmap(cover, video.width, video.height, true);
  }

  @Implementation protected Bitmap getFrameAtTime() {
    return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
  }

  @Implementation protected byte[] getEmbeddedPicture() {
    return file == null ? null : file.cover;
  }

  @Implementation protected void release() {
    file = null;
  }
}
