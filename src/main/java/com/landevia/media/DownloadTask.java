/*
 * Fills a temp file with a remote resource's bytes on a background thread, one HTTP request at a
 * time, for the NetworkMediaSource that owns it. Each request picks the first gap after the
 * owner's restart offset in its sorted list of downloaded ranges, streams that gap into the
 * owner's file channel, and merges each chunk into the range list. Readers blocked on the owner's
 * monitor are then notified. The task shares size, available, ranges, restartOffset, closed,
 * downloadRate and error with the owner, and changes the owner's range list and size only while
 * holding the owner's lock. It persists the ranges now and then, and retries after errors until
 * the source is closed or every byte is held.
 */
package com.landevia.media;

import com.landevia.app.AppInfo;
import com.landevia.app.Network;
import com.landevia.json.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Holds no state of its own beyond the owner, so all progress survives in the owner's fields and
 * its saved range file.
 */
final class DownloadTask implements Runnable
{
  /**
   * Milliseconds to pause after a failed request, waited on the owner's monitor so that a
   * notifyAll can end it early.
   */
  private static final long    RETRY_DELAY = 1000;
  private NetworkMediaSource   owner;
  
  DownloadTask(NetworkMediaSource owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    // 16384 bytes, the largest amount read from the HTTP stream and written to the file per chunk.
    final int fetchSize = 0x0004000;
    final int maxDownloadRate = 20 * 1024 * 1024; // bits per second
    
    byte[] buffer = new byte[fetchSize]; 
    ByteBuffer temp = ByteBuffer.wrap(buffer);
    
    // A size of 0 means the total length is still unknown, so the first pass runs even though
    // available equals size.
    for (long offset = 0; !this.owner.closed && (this.owner.size == 0 || this.owner.available < this.owner.size);)
    {
      long start;
      long end = 0;

      if (this.owner.size > 0)
      {
        synchronized (this.owner)
        {
          // Scans the sorted ranges from the seek target to the first hole: with ranges
          // [0-100],[300-500] and no restart (-1 becomes 0), start moves to 100 and end stops at
          // 300, so bytes 100-300 are fetched.
          start = Math.max(0, this.owner.restartOffset);
          end   = this.owner.size;
          for (ByteRange range : this.owner.ranges)
          {
            if (start >= range.start && start <= range.end)
            {
              start = range.end;
            }
            else if (start < range.start)
            {
              end = range.start;
              break;
            }
          }
          this.owner.restartOffset = -1;
          // The target lies in a range that reaches the end of the file, e.g. ranges
          // [0-100],[300-1000] with size 1000 and restart 600; with two or more ranges the first
          // hole (100-300) is filled instead.
          if (start == this.owner.size)
          {
            if (this.owner.ranges.size() < 2)
            {
              // nothing left to fetch until a seek asks for more
              try
              {
                this.owner.wait();
              }
              catch (InterruptedException ie) {}
              continue;
            }
            start = this.owner.ranges.get(0).end;
            end   = this.owner.ranges.get(1).start;
          }
        }
      }
      else
      {
        // Length unknown: the request has no Range header and fetches the whole resource from byte
        // 0, which also supplies Content-Length.
        start = 0;
      }
      try
      {
        HttpURLConnection conn;
        long bytesWindowStart = System.currentTimeMillis();
        long lastLogTime = System.currentTimeMillis();
        long bytesInWindow = 0;
        
        conn = (HttpURLConnection)Network.openConnection(this.owner.url);
        try
        {
          if (this.owner.size != 0)
          {
            // With start 0 no header is sent and the server returns the whole body; the read-past
            // loop below then has nothing to skip.
            if (start > 0 && end > 0)
            {
              conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            else if (start > 0 && end < 0)
            {
              conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
          }
          
          offset = 0;
          int responseCode = conn.getResponseCode();  
          if (responseCode == HttpURLConnection.HTTP_PARTIAL)
          {
            String contentRange = conn.getHeaderField("Content-Range");  
            if (contentRange == null || !contentRange.startsWith("bytes "))
            {
              throw new IOException("invalid Content-Range response, " + contentRange);
            }
            // For "bytes 100-199/1000" the text between index 6 and the first '-' gives 100, the
            // file offset of the first body byte.
            offset = Long.valueOf(contentRange.substring(6, contentRange.indexOf('-', 6)));  
          }
          else if (responseCode != HttpURLConnection.HTTP_OK)
          {      
            throw new IOException("http response: " + responseCode);  
          }
          
          String clen = conn.getHeaderField("Content-Length");
          if (clen == null)
          {
            throw new IOException("Content-Length missing");
          }
          
          AppInfo.logger.log("start=%d, end=%d, clen=%s of %d, size=%d", start, end, clen, (end - start), this.owner.size);
          // The first response's Content-Length becomes the file size; notifyAll wakes readers
          // blocked in waitForData or length.
          if (this.owner.size == 0)
          {
            synchronized (this.owner)
            {
              this.owner.size = Long.valueOf(clen);
              end = this.owner.size;
              AppInfo.logger.log("got size=%d", this.owner.size);
              this.owner.notifyAll();
            }
          }
          
          InputStream is = Network.openStream(conn);
          // A server that ignores the Range header answers 200 from byte 0; the bytes before
          // start are read past, so only the requested gap is stored.
          while (responseCode == HttpURLConnection.HTTP_OK && offset < start)
          {
            int count = is.read(buffer, 0, (int)Math.min(buffer.length, start - offset));
            if (count < 0)
            {
              throw new IOException("short response");
            }
            offset += count;
          }
          // Ends at the gap's end, on close, at end of stream, or when a seek asks for a restart
          // elsewhere.
          while (!this.owner.closed && offset < end)
          {
            int count, size;
            
            // A seek has set a restart target; the request continues only if it is already
            // appending to the range that holds the target.
            if (this.owner.restartOffset >= 0)
            {
              synchronized (this.owner)
              {
                for (int i = 0; i < this.owner.ranges.size(); i++)
                {
                  ByteRange range = this.owner.ranges.get(i);
                  if (offset < range.start)
                  {
                    break;
                  }
                  // This is the range the current offset extends; if the target lies inside it,
                  // the download will reach the target anyway, so the restart is dropped.
                  if (offset > range.start && offset == range.end)
                  {
                    if (this.owner.restartOffset >= range.start && this.owner.restartOffset <= range.end)
                    {
                      AppInfo.logger.log(
                          "clearing restart offset=%d, start=%d, end=%d",
                          this.owner.restartOffset, range.start, range.end);
                      this.owner.restartOffset = -1;
                    }
                    break;
                  }
                }
                // The restart still stands, so this request is abandoned and the outer loop
                // computes a new gap from restartOffset.
                if (this.owner.restartOffset >= 0)
                {
                  AppInfo.logger.log("restart at offset=%d", this.owner.restartOffset);
                  break;
                }
              }
            }
            
            // Shrinks the last read so no byte past end is fetched into a region that may already
            // be held.
            if (buffer.length + offset > end)
            {
              size = (int)(end - offset);
            }
            else
            {
              size = buffer.length;
            }
            count = is.read(buffer, 0, size);
            // A -1 from the stream ends this request; the outer loop then picks the next gap.
            if (count < 0 || this.owner.closed)
            {
              break;
            }
            
            ((Buffer)temp).position(0);
            ((Buffer)temp).limit(count);
            
            int written = 0;
            // The positional write leaves the channel's own position alone; each call moves temp's
            // position forward, so the loop stops once the chunk is fully stored.
            while (!this.owner.closed && temp.remaining() > 0) 
            {
              written += this.owner.channel.write(temp, offset + written);
            }
            
            // Keeps ranges sorted and non-overlapping: a chunk past the last range is appended,
            // one before a range gets a new empty range inserted ahead of it, and one ending a
            // range extends that range.
            synchronized (this.owner)
            {  
              if (this.owner.ranges.size() == 0)
              {
                this.owner.ranges.add(new ByteRange(offset, offset + count));
              }
              else if (offset > this.owner.ranges.get(this.owner.ranges.size() - 1).end)
              {
                this.owner.ranges.add(new ByteRange(offset, offset + count));
              }
              else 
              {
                for (int i = 0; i < this.owner.ranges.size(); i++)
                {
                  ByteRange range = this.owner.ranges.get(i);
                  if (offset < range.start)
                  {
                    range = new ByteRange(offset, offset);
                    this.owner.ranges.add(i, range);
                  }
                  if (range.end == offset)
                  {
                    range.end += count;
                    if (i + 1 < this.owner.ranges.size())
                    {
                      ByteRange next = this.owner.ranges.get(i + 1);
                      // Reaching the next range merges the two, e.g. [0-284] plus 16 bytes meets
                      // [300-500] and becomes [0-500]; restartOffset 500 makes the check above
                      // stop this request, since offset 300 is no longer at a range end.
                      if (range.end == next.start)
                      {
                        range.end = next.end;
                        AppInfo.logger.log("join range %d-%d", range.start, range.end);
                        this.owner.ranges.remove(i + 1);
                        this.owner.restartOffset = range.end;
                      }
                    }
                    break;
                  }
                }
              }
              this.owner.available += count;
              this.owner.notifyAll();
            }
            
            offset += count;
            bytesInWindow += count;
            
            long currentTime = System.currentTimeMillis();
            // The rate is measured once a second, or on every chunk while the smoothed rate is
            // above the cap.
            if (currentTime > bytesWindowStart + 1000 || this.owner.downloadRate > maxDownloadRate)
            {
              Runtime rt = Runtime.getRuntime();
              long usedMem = rt.totalMemory() - rt.freeMemory();
              // Bits per second over the window: 262144 bytes in 1000 ms gives 2097152.
              int downloadRate = (int)((bytesInWindow << 3) * 1000 / (currentTime - bytesWindowStart));
              // Weights the new sample one quarter: old 8,000,000 with sample 16,000,000 gives
              // 10,000,000.
              this.owner.downloadRate = (downloadRate + 3 * this.owner.downloadRate) / 4;
  
              AppInfo.logger.log(
                "download %d, %s, %s of %s (%.2f%%, %s, %s), %s",
                offset,
                Utils.formatBitrate(this.owner.downloadRate),
                Utils.formatSize(this.owner.available),
                Utils.formatSize(this.owner.size),
                100.0f * this.owner.available / this.owner.size,
                Utils.formatSize(offset - this.owner.position),
                Utils.formatSize(usedMem),
                this.owner.name);
              
              bytesInWindow = 0;
              
              // Sleeping 100 ms lowers the next sample until the smoothed rate falls under
              // 20,971,520 bits per second.
              if (this.owner.downloadRate > maxDownloadRate)
              {
                AppInfo.logger.log("limiting download rate to max %s", Utils.formatBitrate(maxDownloadRate));
                Thread.sleep(100);
              }
              bytesWindowStart = currentTime;
            }
            
            // Every 10 seconds the range list is saved, so an exit loses at most that much
            // progress.
            if (currentTime > lastLogTime + 10000)
            {
              this.owner.saveRanges();
              this.owner.logStatus();
              lastLogTime = currentTime;
            }
          }
        }
        finally
        {
          conn.disconnect();
        }
        // Saves progress after each finished or abandoned request.
        this.owner.saveRanges();
      }
      catch (InterruptedException ie)
      {
        // An interrupt is recorded as the error and the loop retries at once, without the retry
        // pause.
        AppInfo.logger.log(ie);
        this.owner.error = new IOException("interrupted");
      }
      catch (IOException ioe)
      {
        AppInfo.logger.log(ioe);
        // The error is stored and the outer loop retries with a new request while the source is
        // open and incomplete, after a pause that close cuts short.
        this.owner.error = ioe;
        synchronized (this.owner)
        {
          try
          {
            this.owner.wait(RETRY_DELAY);
          }
          catch (InterruptedException ie) {}
        }
      }
      catch (Throwable t)
      {
        // Any other failure is recorded and retried at once as well.
        AppInfo.logger.error(t);
        this.owner.error = new IOException("exception: %s", t);
      }
    }
  
    // Reached only on close or once available equals the known size.
    AppInfo.logger.log("download complete avail=%d, size=%d", this.owner.available, this.owner.size);
  }
}
