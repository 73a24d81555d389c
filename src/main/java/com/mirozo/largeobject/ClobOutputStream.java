package com.mirozo.largeobject;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class ClobOutputStream extends OutputStream {
  private CharLargeObject lo;

  private byte buffer[];
  private int bsize;
  private int bpos;

  public ClobOutputStream(CharLargeObject lo)
  {
    this(lo, 1024);
  }

  public ClobOutputStream(CharLargeObject lo, int bsize)
  {
    this.lo = lo;
    this.bsize = bsize;
    this.buffer = new byte[bsize];
    this.bpos = 0;
  }

  public void write(int b) throws IOException
  {
    try {
      // If the buffer is filled, push it to the large object
      if (bpos >= bsize) {
        if (lo == null || lo.closed) {
          throw new IOException("The OutputStream has been closed");
        }
        lo.write(buffer);
        bpos = 0;
      }
      buffer[bpos++] = (byte) b;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void write(byte buf[], int off, int len) throws IOException
  {
    try {

      // If we have any internally buffered data, send it first
      if (bpos > 0)
        flush();

      if (buf == null) {
        throw new NullPointerException();
      } else if ((off < 0) || (off + len > buf.length)
          || (len < 0)) {
        throw new IndexOutOfBoundsException();
      }

      if (lo == null || lo.closed) {
        throw new IOException("The OutputStream has been closed");
      }
      if (off == 0 && len == buf.length)
        lo.write(buf); // save ourselves from copying the array
      else
        lo.write(buf, off, len);
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void flush() throws IOException
  {
    try {
      // Push any buffered data to the large object
      if (bpos > 0) {
        if (lo == null || lo.closed) {
          throw new IOException("The OutputStream has been closed");
        }
        lo.write(buffer, 0, bpos);
      }
      bpos = 0;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void close() throws IOException
  {
    try {
      // The large object is closed also when the last flush fails.
      try {
        flush();
      } finally {
        lo.close();
      }
      lo = null;
      buffer = null;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }
}
