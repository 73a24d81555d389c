package com.mirozo.largeobject;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

public class ClobReader extends Reader {
  private CharLargeObject lo;

  private String cbuffer;
  private int cpos;
  private int bsize;
  private int mpos = 0;
  private String encoding;

  public ClobReader(CharLargeObject lo, String encoding)
  {
    this(lo, 4096, encoding);
  }

  public ClobReader(CharLargeObject lo, int bsize, String encoding)
  {
    this.lo = lo;
    this.cbuffer = null;
    this.cpos = 0;
    this.bsize = bsize;
    this.encoding = encoding;
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    try {

      if (cbuf == null)
        throw new NullPointerException();
      else if ((off < 0) || (off + len > cbuf.length) || (len < 0))
        throw new IndexOutOfBoundsException();
      else if (len == 0) {
        return 0;
      }

      int c = 0;
      for (; c < len; c++) {
        // Read a new buffer if needed.
        if (cbuffer == null || cpos >= cbuffer.length()) {
          if (lo == null || lo.closed) {
            throw new java.io.IOException("The Reader has been closed");
          }
          cbuffer = new String(lo.read(bsize), encoding);
          cpos = 0;
        }

        if (cbuffer == null || cbuffer.length() == 0)
          break;

        char ch = cbuffer.charAt(cpos);
        cbuf[off + c] = ch;
        cpos = cpos + 1;
      }

      if (c == 0)
        return -1;
      else
        return c;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void close() throws IOException
  {
    try {
      lo.close();
      lo = null;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public synchronized void mark(int readlimit)
  {
    try {
      if (lo == null || lo.closed)
        return;
      mpos = lo.tell();
    } catch (SQLException se) {
    }
  }


  public synchronized void reset() throws IOException
  {
    try {
      if (lo == null || lo.closed) {
        throw new java.io.IOException("The Reader has been closed");
      }
      lo.seek(mpos);
    } catch (SQLException se) {
      throw new java.io.IOException(se.toString());
    }
  }


  public boolean markSupported()
  {
    return true;
  }

}
