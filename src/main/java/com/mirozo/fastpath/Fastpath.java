package com.mirozo.fastpath;

import com.mirozo.core.BaseConnection;
import com.mirozo.core.QueryExecutor;
import com.mirozo.util.KSQLException;

import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls server functions by name through the protocol's function call. A name is the catalog's
 * name upper-cased ("LO_OPEN"); its oid is looked up once per connection.
 */
public class Fastpath
{
  private final BaseConnection conn;
  private final Map<String, Integer> oids = new HashMap<String, Integer>();

  public Fastpath(BaseConnection conn)
  {
    this.conn = conn;
  }

  /** The function's result, null for NULL. */
  public byte[] getData(String name, FastpathArg[] args) throws SQLException
  {
    byte[][] values = new byte[args.length][];
    for (int i = 0; i < args.length; i++)
      values[i] = args[i].bytes;
    return QueryExecutor.executeFunction(conn, getOID(name), values);
  }

  public int getInteger(String name, FastpathArg[] args) throws SQLException
  {
    return ByteBuffer.wrap(getData(name, args)).getInt();
  }

  private int getOID(String name) throws SQLException
  {
    Integer oid = oids.get(name);
    if (oid == null) {
      PreparedStatement ps = conn.prepareBaseStatement("select oid from pg_proc where upper(proname) = ?");
      try {
        ps.setString(1, name);
        ResultSet rs = ps.executeQuery();
        if (!rs.next())
          throw new KSQLException("kingbase.fp.unknown", name);
        oid = rs.getInt(1);
      } finally {
        ps.close();
      }
      oids.put(name, oid);
    }
    return oid;
  }
}
