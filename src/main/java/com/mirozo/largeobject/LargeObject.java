package com.mirozo.largeobject;

import com.mirozo.fastpath.Fastpath;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * An open large object as a Blob uses it: adds its size, a byte stream and the search.
 */
public class LargeObject extends CharLargeObject
{
  LargeObject(Fastpath fp, int oid, int mode) throws SQLException
  {
    super(fp, oid, mode);
  }

  public int size() throws SQLException
  {
    int pos = tell();
    int size = seek(0, SEEK_END);
    seek(pos);
    return size;
  }

  /** A buffered stream reading from the current position; its close leaves this object open. */
  public InputStream getInputStream() throws SQLException
  {
    return new ClobInputStream(copy());
  }

  /** The 0-based offset of the first occurrence of the pattern at or after start; -1 when absent. */
  public long position(byte[] pattern, long start) throws SQLException
  {
    return latin1(readAll()).indexOf(latin1(pattern), (int) start);
  }

  public long position(LargeObject pattern, long start) throws SQLException
  {
    return position(pattern.readAll(), start);
  }

  /** One char per byte, so that a search over the chars is one over the bytes. */
  private static String latin1(byte[] bytes)
  {
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }
}
