package com.mirozo.largeobject;

import com.mirozo.core.BaseConnection;
import com.mirozo.fastpath.Fastpath;
import com.mirozo.fastpath.FastpathArg;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Creates, opens and deletes the large objects of a connection (one per connection). Descriptors
 * live until the end of the transaction, so they are opened inside one.
 */
public class LargeObjectManager
{
  private final Fastpath fp;

  public LargeObjectManager(BaseConnection conn) throws SQLException
  {
    fp = conn.getFastpathAPI();
  }

  /** A new empty large object; answers its oid. */
  public int create() throws SQLException
  {
    return fp.getInteger("LO_CREAT", new FastpathArg[] {new FastpathArg(CharLargeObject.READWRITE)});
  }

  /** A new large object holding the bytes of the stream; answers its oid. */
  public int create(InputStream in) throws SQLException
  {
    int oid = create();
    LargeObject lo = openLargeObject(oid);
    try {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; )
        lo.write(buf, 0, n);
    } catch (IOException e) {
      throw new KSQLException("kingbase.lo.io", e);
    }
    lo.close();
    return oid;
  }

  public LargeObject openLargeObject(int oid) throws SQLException
  {
    return new LargeObject(fp, oid, CharLargeObject.READWRITE);
  }

  public CharLargeObject openCharLargeObject(int oid) throws SQLException
  {
    return new CharLargeObject(fp, oid, CharLargeObject.READWRITE);
  }

  public void delete(int oid) throws SQLException
  {
    fp.getInteger("LO_UNLINK", new FastpathArg[] {new FastpathArg(oid)});
  }
}
