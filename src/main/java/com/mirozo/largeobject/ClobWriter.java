/*
 * Buffers characters and writes them to a character large object as bytes in the given encoding.
 * Single characters collect in cbuffer and are encoded in one batch when it fills or on flush;
 * array writes flush that buffer first so output keeps call order, then encode and write the slice
 * directly.
 */
package com.mirozo.largeobject;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

public class ClobWriter extends Writer {
  private CharLargeObject lo;

  private char cbuffer[];
  private int csize;
  /**
   * Count of buffered characters, 0..csize; it can reach csize and stay there until the next
   * write, flush or close.
   */
  private int cpos;
  private String encoding;

  public ClobWriter(CharLargeObject lo, String encoding)
  {
    this(lo, 4096, encoding);
  }

  public ClobWriter(CharLargeObject lo, int csize, String encoding)
  {
    this.lo = lo;
    this.csize = csize;
    this.encoding = encoding;
    this.cbuffer = new char[csize];
    this.cpos = 0;
  }

  public void write(int c) throws IOException
  {
    try {
      // If the buffer is filled, push it to the large object
      if (cpos >= csize) {
        if (lo == null || lo.closed) {
          throw new IOException("The Writer has been closed");
        }
        // Here cpos equals csize, so the whole array is encoded: with csize 4096 the 4097th
        // write(int) sends 4096 chars, then stores its own char at index 0.
        lo.write(new String(cbuffer).getBytes(encoding));
        cpos = 0;
      }
      cbuffer[cpos++] = (char) c;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void write(char buf[], int off, int len) throws IOException
  {
    try {

      // If we have any internally buffered data, send it first
      if (cpos > 0)
        flush();

      if (buf == null) {
        throw new NullPointerException();
      } else if ((off < 0) || (off + len > buf.length)
          || (len < 0)) {
        throw new IndexOutOfBoundsException();
      } else if (len == 0) {
        return;
      }

      String instr = null;
      if (off == 0 && len == buf.length)
        instr = new String(buf);
      else
        instr = new String(buf, off, len);

      if (lo == null || lo.closed) {
        throw new IOException("The Writer has been closed");
      }
      // An unknown encoding name makes getBytes throw UnsupportedEncodingException, which is an
      // IOException and passes straight through.
      lo.write(instr.getBytes(encoding));
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }


  public void flush() throws IOException
  {
    try {
      // Push any buffered data to the large object
      if (cpos > 0) {
        if (lo == null || lo.closed) {
          throw new IOException("The Writer has been closed");
        }
        lo.write(new String(cbuffer, 0, cpos).getBytes(encoding));
      }
      cpos = 0;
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
      cbuffer = null;
    } catch (SQLException se) {
      throw new IOException(se.toString());
    }
  }
}
