/*
 * Streams a character large object's bytes, fetched in chunks of up to bsize and handed out one by
 * one; reset seeks back to the offset mark saved and drops the buffer so the next read refetches
 * from there.
 */
package com.mirozo.largeobject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class ClobInputStream extends InputStream {
  private CharLargeObject lo;

  private byte buffer[];
  private int bpos;
  private int bsize;
  /**
   * Stays 0 until a successful mark, so reset without mark seeks to offset 0.
   */
  private int mpos = 0;


  public ClobInputStream(CharLargeObject lo)
  {
    this(lo, 1024);
  }

  public ClobInputStream(CharLargeObject lo, int bsize)
  {
    this.lo = lo;
    this.buffer = null;
    this.bpos = 0;
    this.bsize = bsize;
  }


  public int read() throws IOException
  {
    try {
      // Read a new buffer if needed.
      if (buffer == null || bpos >= buffer.length) {
        if (lo == null || lo.closed) {
          throw new java.io.IOException("The InputStream has been closed");
        }
        buffer = lo.read(bsize);
        bpos = 0;
      }

      // Only an empty chunk ends the stream.
      if (bpos >= buffer.length)
        return -1;

      // We're mapping bytes to ints explicitly, so there's no sign extending going on.
      // The low seven bits are masked and the high bit restored, so the result is never negative.
      int ret = buffer[bpos] & 0x7f;
      // Restoring the high bit maps the signed byte into 0..255: byte -1 gives 127 | 128 = 255.
      if ((buffer[bpos] & 0x80) == 128) {
        ret |= 0x80;
      }
      bpos++;
      return ret;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void close() throws IOException
  {
    try {
      lo.close();
      lo = null;
      buffer = null;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public synchronized void mark(int readlimit)
  {
    try {

      if (lo == null || lo.closed)
        return;
      // Subtracts the unread buffered bytes from tell: tell 2048, buffer 1024, bpos 300 gives 2048
      // - 724 = 1324. A failed tell keeps the earlier mark.
      mpos = lo.tell() - (buffer == null ? 0 : buffer.length - bpos);
    } catch (SQLException se) {
    }
  }

  public synchronized void reset() throws IOException
  {
    try {
      if (lo == null || lo.closed) {
        throw new java.io.IOException("The InputStream has been closed");
      }
      lo.seek(mpos);
      buffer = null;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public boolean markSupported()
  {
    return true;
  }

}
