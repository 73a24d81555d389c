/*
 * Blob over the large object with the given oid on a connection, with its reading and writing
 * inherited from AbstractJdbc3Blob; free and the ranged getBinaryStream always throw the driver's
 * not-implemented exception.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.KBConnection;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class Jdbc3Blob extends AbstractJdbc3Blob implements Blob
{
  public Jdbc3Blob(KBConnection conn, int oid) throws SQLException
  {
    super(conn, oid);
  }

  public void free() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
