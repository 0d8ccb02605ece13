/*
 * Serves media from a local file through positional channel reads, with its own read position that
 * seek moves and read advances. The whole file is present, so it reports complete, full buffering
 * and no read limit.
 */
package com.landevia.media;

import com.landevia.app.AppInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads media from a local file that is fully present, so it always reports itself as complete and
 * fully buffered.
 */
final class FileMediaSource extends MediaSource
{
  private String            path;
  private RandomAccessFile  file;
  private FileChannel       channel;
  private long              size;
  /**
   * Read offset into the file, set by seek and advanced by each successful read.
   */
  private long              position;

  FileMediaSource(String path) throws IOException
  {
    this.path = path;
    this.file = new RandomAccessFile(path, "r");
    this.size = this.file.length();
    this.channel = this.file.getChannel();
  }

  @Override
  public double getRate(boolean seeking, int bitrate)
  {
    // 100 means fully buffered, whatever the seek state or bitrate.
    return 100;
  }
  
  @Override
  public long getPosition()
  {
    // Reports the bytes on hand, which for a local file is its length, not the read position.
    return this.size;
  }
  
  @Override
  public boolean isComplete()
  {
    return true;
  }
  
  @Override
  public int getReadLimit()
  {
    return -1;
  }
  
  @Override
  public void close()
  {
    try
    {
      this.file.close();
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
    }
  }

  @Override
  public long length()
  {
    return this.size;
  }

  @Override
  public int read(ByteBuffer buffer, int offset, int size, boolean wait)
  {
    try
    {
      ((Buffer)buffer).position(offset);
      ((Buffer)buffer).limit(offset + size);
      // A positional read leaves the channel's position alone; at end of file it returns -1, which
      // is passed back unchanged.
      int count = this.channel.read(buffer, this.position);
      if (count > 0)
      {
        this.position += count;
      }
      return count;
    }
    catch (IOException ioe)
    {
      AppInfo.logger.log(ioe);
      // -2 marks a read failure, separate from -1 at end of data.
      return -2;
    }
  }

  @Override
  public int seek(long pos)
  {
    // Seeking exactly to size is allowed and puts the next read at end of file.
    if (pos < 0 || pos > this.size)
    {
      return -1;
    }
    this.position = pos;
    return 0;
  }

  @Override
  public String toString()
  {
    return String.format("FileMediaSource(%s)", this.path);
  }
}
