package com.mirozo.largeobject;

import com.mirozo.fastpath.Fastpath;
import com.mirozo.fastpath.FastpathArg;

import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * An open large object: reads, writes and moves over its bytes through the server's large-object
 * functions. A Clob's text lives in one, in the connection's encoding.
 */
public class CharLargeObject extends AbstractLargeObject
{
  /** Open for reading (0x40000) and writing (0x20000). */
  public static final int READWRITE = 0x60000;

  CharLargeObject(Fastpath fp, int oid, int mode) throws SQLException
  {
    super(fp, oid, mode);
  }

  /** The descriptor followed by the given integers. */
  private FastpathArg[] args(int... values)
  {
    FastpathArg[] args = new FastpathArg[values.length + 1];
    args[0] = new FastpathArg(fd);
    for (int i = 0; i < values.length; i++)
      args[i + 1] = new FastpathArg(values[i]);
    return args;
  }

  /** Up to len bytes from the current position; an empty array at the end. */
  public byte[] read(int len) throws SQLException
  {
    return fp.getData("LOREAD", args(len));
  }

  /** All the bytes of the object; the position is kept. */
  public byte[] readAll() throws SQLException
  {
    int pos = tell();
    int size = seek(0, SEEK_END);
    seek(0);
    byte[] all = read(size);
    seek(pos);
    return all;
  }

  /** Writes at the current position; answers the count of bytes written. */
  public int write(byte[] buf) throws SQLException
  {
    return fp.getInteger("LOWRITE", new FastpathArg[] {new FastpathArg(fd), new FastpathArg(buf)});
  }

  public int write(byte[] buf, int off, int len) throws SQLException
  {
    return write(Arrays.copyOfRange(buf, off, off + len));
  }

  /** Moves relative to SEEK_SET, SEEK_CUR or SEEK_END; answers the new position. */
  public int seek(int pos, int ref) throws SQLException
  {
    return fp.getInteger("LO_LSEEK", args(pos, ref));
  }

  public void seek(int pos) throws SQLException
  {
    seek(pos, SEEK_SET);
  }

  public int tell() throws SQLException
  {
    return fp.getInteger("LO_TELL", args());
  }

  public void truncate(long len) throws SQLException
  {
    fp.getInteger("LO_TRUNCATE", args((int) len));
  }

  public void close() throws SQLException
  {
    if (!closed) {
      closed = true;
      fp.getInteger("LO_CLOSE", args());
    }
  }

  /** True once closed, as by the close of a ClobWriter over it. */
  public boolean isClosed()
  {
    return closed;
  }

  /** A buffered stream writing from the current position; its close leaves this object open. */
  public OutputStream getOutputStream() throws SQLException
  {
    return new ClobOutputStream(copy());
  }

  /** A second descriptor of the object, at the same position. */
  protected CharLargeObject copy() throws SQLException
  {
    CharLargeObject copy = new CharLargeObject(fp, oid, READWRITE);
    copy.seek(tell());
    return copy;
  }
}
