/*
 * In-memory Blob for the tests. Reads use JDBC's 1-based positions by subtracting 1 before
 * indexing the array. Every method that would change the bytes throws
 * SQLFeatureNotSupportedException.
 */
package test.TestCase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

/**
 * A read-only java.sql.Blob over bytes held in memory.
 */
public class ByteBlob implements Blob
{
  private final byte[] data;

  public ByteBlob(byte[] data)
  {
    // The array is kept, not copied, so later changes made by the caller show through.
    this.data = data;
  }

  public long length()
  {
    return data.length;
  }

  public byte[] getBytes(long pos, int length)
  {
    // The end is clamped to the data length; e.g. with 5 bytes, getBytes(4, 10) copies indexes 3
    // and 4 and returns 2 bytes.
    return Arrays.copyOfRange(data, (int) pos - 1, Math.min(data.length, (int) pos - 1 + length));
  }

  public InputStream getBinaryStream()
  {
    return new ByteArrayInputStream(data);
  }

  public InputStream getBinaryStream(long pos, long length)
  {
    // The length is not clamped here; ByteArrayInputStream itself stops at the end of the array.
    return new ByteArrayInputStream(data, (int) pos - 1, (int) length);
  }

  public long position(byte[] pattern, long start)
  {
    // Tries each start index from start on; e.g. data {1,2,3,2,3}, pattern {2,3}, start 3 tries
    // index 2, then 3, and returns 4.
    for (int i = (int) start - 1; i + pattern.length <= data.length; i++)
    {
      if (Arrays.equals(pattern, Arrays.copyOfRange(data, i, i + pattern.length)))
        return i + 1;
    }
    return -1;
  }

  public long position(Blob pattern, long start) throws SQLException
  {
    // The whole pattern Blob is read into an array, then searched with the byte form.
    return position(pattern.getBytes(1, (int) pattern.length()), start);
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public OutputStream setBinaryStream(long pos) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  public void truncate(long len) throws SQLException
  {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * Nothing is released; the bytes stay readable after free.
   */
  public void free()
  {
  }
}
