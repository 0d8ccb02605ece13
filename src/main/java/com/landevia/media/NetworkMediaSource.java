/*
 * Plays a remote resource while it downloads: a daemon DownloadTask writes into path.tmp, and
 * readers read whatever contiguous bytes are already held at their position. The held bytes are a
 * sorted list of half-open ranges saved to path.rng (size, count, then start/end pairs), so a
 * later run resumes where the last one stopped. Readers block on this object's monitor until the
 * task notifies them of new data or the close notifies them. A seek far from the current position
 * sets restartOffset to steer the download there. Extra users come from reopen and are counted;
 * the last close renames a complete temp file to path.
 */
package com.landevia.media;

import android.content.Context;

import com.landevia.app.AppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public final class NetworkMediaSource extends MediaSource
{
  final URL         url;
  String            name;
  private String    path;
  private RandomAccessFile tempFile;
  final FileChannel channel;
  /**
   * Sorted, non-overlapping [start, end) spans held in the temp file; the download task changes it
   * only while holding this object's lock.
   */
  final List<ByteRange> ranges;
  /**
   * 0 until the first response or the saved range file gives the total length.
   */
  long              size;
  long              available;
  long              position;
  boolean           closed;
  /**
   * -1 means no pending restart; a non-negative value is the offset the download task should fetch
   * from next.
   */
  long              restartOffset = -1;
  IOException       error;
  /**
   * Smoothed download speed in bits per second, updated by the download task.
   */
  int               downloadRate;
  /**
   * Counts opens beyond the first; close only really closes once it would go below zero.
   */
  private int       refCount;

  NetworkMediaSource(Context context, URL url, String path)
    throws FileNotFoundException
  {
    this.url = url;
    this.path = path;
    this.tempFile = new RandomAccessFile(path + ".tmp", "rw");
    this.channel = this.tempFile.getChannel();
    this.ranges = new ArrayList<>();
    this.name = url.toString();
    int slash = this.name.lastIndexOf('/');
    if (slash >= 0)
    {
      this.name = this.name.substring(slash + 1);
    }

    File f = new File(path + ".rng");
    if (f.exists())
    {
      try
      {
        // Layout matches saveRanges; a read error part way through keeps the ranges read so far,
        // and validateRanges checks them next.
        DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
        try
        {
          this.size = is.readLong();
          int n = is.readInt();
          for (int i = 0; i < n; i++)
          {
            this.ranges.add(new ByteRange(is.readLong(), is.readLong()));
          }
        }
        finally
        {
          is.close();
        }
      }
      catch (IOException ioe) {}
      for (ByteRange range : this.ranges)
      {
        this.available += range.end - range.start;
      }
    }

    logStatus();
    // Runs before the download thread starts, so the task never sees a rejected range list.
    validateRanges();

    Thread thread = new Thread(new DownloadTask(this), "NetworkMediaSource: " + this.name);
    thread.setDaemon(true);
    thread.start();
  }

  // Returns the number of contiguous bytes available at the current position,
  // 0 when nothing is available and wait is false, or -1 at the end of the file.
  private synchronized long waitForData(boolean wait)
    throws IOException
  {
    try
    {
      for (;;)
      {
        // Size unknown: only the download task's first response can tell whether the position
        // holds data.
        if (this.size == 0 && !this.closed)
        {
          if (!wait)
          {
            return 0;
          }
          wait();
        }
        else
        {
          if (this.closed)
          {
            throw new IOException("closed");
          }
          if (this.position >= this.size)
          {
            return -1;
          }
          // Example: ranges [0-100],[300-500] with position 50 returns 50; position 150 falls in
          // the gap and waits or returns 0.
          for (ByteRange range : this.ranges)
          {
            if (this.position < range.start)
            {
              break;
            }
            if (this.position >= range.start && this.position < range.end)
            {
              return range.end - this.position;
            }
          }
          if (!wait)
          {
            return 0;
          }
          wait();
        }
      }
    }
    catch (InterruptedException ie)
    {
      throw new IOException("wait failed");
    }
  }

  private void validateRanges()
  {
    // Also catches saved ranges with an unknown size of 0, since any held bytes then exceed it.
    if (this.available > this.size)
    {
      AppInfo.logger.warn("avail > size, resetting ranges, %d > %d", this.available, this.size);
      this.ranges.clear();
      this.available = 0;
      return;
    }
    if (this.ranges.size() > 0)
    {
      for (int i = 0; i < this.ranges.size(); i++)
      {
        ByteRange range = this.ranges.get(i);
        if (range.start < 0 ||
            range.start >= range.end ||
            range.end > this.size ||
            (i > 0 && this.ranges.get(i - 1).end >= range.start))
        {
          AppInfo.logger.warn("invalid rage, resetting ranges, %d, %d-%d", i, range.start, range.end);
          this.ranges.clear();
          this.available = 0;
          break;
        }
      }
    }
  }

  @Override
  public synchronized double getRate(boolean seeking, int bitrate)
  {
    if (this.closed)
    {
      return -1;
    }
    if (this.size == 0)
    {
      return 0;
    }
    if (this.available == this.size)
    {
      return 100;
    }
    // Returns how full the playback buffer is as a percentage, which can exceed 100, and 0 when
    // the position sits in a gap.
    for (int i = 0; i < this.ranges.size(); i++)
    {
      ByteRange range = this.ranges.get(i);
      if (this.position < range.start)
      {
        return 0;
      }
      if (this.position >= range.start && this.position < range.end)
      {
        // number of seconds available
        double secondsAvail = (double)((range.end - this.position) * 8) / bitrate;
        // Example: bitrate 1,000,000 with 250,000 bytes ahead gives 2 s; 10,000,000 bytes left
        // gives 80 s needed, so the target is 10 s and the result is 20%.
        double secondsNeeded = Math.max(1.0, (double)((this.size - this.position) * 8) / bitrate);

        final double secondsDesired = 10.0;

        double secondsTarget = Math.min(secondsDesired, secondsNeeded);

        if (seeking)
        {
          return secondsAvail * 100.0 / secondsTarget;
        }
        else
        {
          if (this.downloadRate < bitrate)
          {
            //
            // The download is not fast enough for playback,
            // use the larger number of seconds needed.
            //
            return secondsAvail * 100.0 / secondsNeeded;
          }
          return secondsAvail * 100.0 / secondsTarget;
        }
      }
    }
    return 0;
  }

  @Override
  public long getPosition()
  {
    // Returns the count of held bytes, not the read position.
    return this.available;
  }
  
  @Override
  public boolean isComplete()
  {
    return this.size > 0 && this.size == this.available;
  }

  @Override
  public int getReadLimit()
  {
    // Passes on the smoothed download rate in bits per second.
    return this.downloadRate;
  }

  @Override
  public synchronized void close()
  {
    AppInfo.logger.log("close refc=%d, closed=%s, name=%s", this.refCount, this.closed, this.name);
    // The post-decrement lets a count of 1 drop to 0 and return, while a count of 0 goes on to
    // close; once closed the count stays fixed.
    if (this.closed || this.refCount-- > 0)
    {
      return;
    }

    try
    {
      this.closed = true;
      this.tempFile.close();
      // A complete download is renamed to the final path and its range file removed; otherwise the
      // ranges are saved so a later run can resume.
      if (this.size > 0 && this.available == this.size)
      {
        File finalFile = new File(this.path);
        File tmpFile = new File(this.path + ".tmp");
        if (tmpFile.renameTo(finalFile))
        {
          File rngFile = new File(this.path + ".rng");
          if (rngFile.exists() && !rngFile.delete())
          {
            AppInfo.logger.warn("could not delete %s", rngFile);
          }
          AppInfo.logger.log("finalized %s", finalFile);
          // Wakes readers, which then throw "closed", and a download task waiting for work.
          notifyAll();
          return;
        }
        AppInfo.logger.warn("failed to rename %s to %s", tmpFile, finalFile);
      }
      
      saveRanges();
      logStatus();
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
    }

    notifyAll();
  }

  public synchronized MediaSource reopen()
  {
    if (this.closed)
    {
      return null;
    }
    // Each holder starts reading from byte 0, although all of them share one position field.
    this.position = 0;
    AppInfo.logger.log("reopening refc=%d", this.refCount);
    this.refCount++;
    return this;
  }

  void logStatus()
  {
    AppInfo.logger.log(
      "URL=%s, path=%s, size=%d, avail=%d, ranges=%d, percent=%.2f",
      this.url,
      this.path,
      this.size,
      this.available,
      this.ranges.size(),
      100.0f * this.available / this.size);
    for (int i = 0; i < this.ranges.size(); i++)
    {
      AppInfo.logger.log("range %3d: %8d - %8d\n", i, this.ranges.get(i).start, this.ranges.get(i).end);
    }
  }

  synchronized void saveRanges()
  {
    // The list is fully written to a side file before it replaces the .rng file, so a failed write
    // leaves the old list in place.
    File file = new File(this.path + ".rng.tmp");
    try
    {
      DataOutputStream os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      try
      {
        os.writeLong(this.size);
        os.writeInt(this.ranges.size());
        for (ByteRange range : this.ranges)
        {
          os.writeLong(range.start);
          os.writeLong(range.end);
        }
      }
      finally
      {
        os.close();
      }
      File f = new File(this.path + ".rng");
      if (f.exists() && !f.delete())
      {
        AppInfo.logger.warn("could not delete %s", f);
      }
      if (file.renameTo(f))
      {
        AppInfo.logger.log("saved %d ranges to %s", this.ranges.size(), f);
      }
      else
      {
        AppInfo.logger.warn("could not rename %s to %s", file, f);
      }
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
    }
  }
  
  @Override
  public long length()
  {
    try
    {
      if (this.size == 0)
      {
        // Blocks until the download task learns the size; returns -1 if the wait fails or the
        // source closes first.
        waitForData(true);
      }
      return this.size;
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
    }
    return -1;
  }

  @Override
  public int read(ByteBuffer buffer, int offset, int size, boolean wait)
  {
    try
    {
      long count = waitForData(wait);
      if (count <= 0)
      {
        return (int)count;
      }
      // Caps the read at the contiguous held run, so no byte that has not been downloaded is
      // returned.
      if (size > count)
      {
        size = (int)count;
      }
      ((Buffer)buffer).position(offset);
      ((Buffer)buffer).limit(offset + size);
      count = this.channel.read(buffer, this.position);
      if (count > 0)
      {
        // The channel read runs outside the lock, so other threads are not blocked during file
        // I/O.
        synchronized (this)
        {
          this.position += count;
        }
      }
      return (int)count;
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
    }
    return -2;
  }
  
  @Override
  public synchronized int seek(long pos)
  {
    AppInfo.logger.log("seek %d", pos);
    if (pos < 0 || pos > this.size)
    {
      return -2;
    }
    // A forward jump of up to 131072 bytes does not restart the download, since the running
    // request is expected to reach it.
    if (pos < this.position || pos > this.position + 0x020000)
    {
      if (this.ranges.size() > 0)
      {
        ByteRange range = this.ranges.get(this.ranges.size() - 1);
        // Example: size 1000, ranges [0-100],[600-1000]: seeking to 700 needs no restart because
        // the tail is held, while 300 sets restartOffset to 300.
        if (pos < range.start || range.end < this.size)
        {
          this.restartOffset = pos;
        }
      }
      else
      {
        this.restartOffset = pos;
      }
    }
  
    this.position = pos;
    return 0;
  }
  
  @Override
  public String toString()
  {
    return String.format("NetworkMediaSource(%s,%s)", this.name, this.path);
  }
}
