/*
 * Result-set metadata that takes everything from AbstractJdbc2ResultSetMetaData, passing rows,
 * fields, the OID flag and the owning result set straight through. Only the JDBC wrapper methods
 * are added, and both throw not-implemented.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.core.Field;
import com.mirozo.jdbc2.AbstractJdbc2ResultSetMetaData;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class Jdbc3ResultSetMetaData extends AbstractJdbc2ResultSetMetaData
  implements ResultSetMetaData
{
  public Jdbc3ResultSetMetaData(Vector rows, Field[] fields, boolean isOidAdded, ResultSet rs)
  {
    super(rows, fields, isOidAdded, rs);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
