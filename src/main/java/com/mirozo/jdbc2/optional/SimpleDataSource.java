/*
 * Gives the data sources built on BaseDataSource the JDBC wrapper methods, which answer only for
 * types this object itself implements or extends.
 */
package com.mirozo.jdbc2.optional;

import java.sql.SQLException;
import javax.sql.DataSource;

/**
 * Non-pooling data source: each getConnection() opens a new connection.
 */
public abstract class SimpleDataSource extends BaseDataSource implements DataSource
{
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // No delegate exists, so unwrap either returns this object cast or throws; e.g.
    // unwrap(DataSource.class) succeeds, unwrap(Connection.class) throws.
    if (!iface.isInstance(this))
      throw new SQLException("not a wrapper for " + iface.getName());
    return iface.cast(this);
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
