/*
 * Plain statement made by the connection's createStatement. It only supplies the factories that
 * wrap query results in Jdbc3ResultSet and named ref cursors in Jdbc3RefCursorResultSet, both
 * bound to this statement.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBRefCursorResultSet;
import com.mirozo.core.BaseResultSet;
import com.mirozo.core.Field;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Jdbc3Statement extends AbstractJdbc3Statement
  implements Statement
{
  public Jdbc3Statement(Jdbc3Connection connection)
  {
    super(connection);
  }

  public BaseResultSet createResultSet(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
    throws SQLException
  {
    return new Jdbc3ResultSet(this, fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  public KBRefCursorResultSet createRefCursorResultSet(String cursorName) throws SQLException {
    return new Jdbc3RefCursorResultSet(this, cursorName);
  }
}
