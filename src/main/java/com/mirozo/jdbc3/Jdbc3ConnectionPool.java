/*
 * Hands out pooled connections, each wrapping a fresh connection obtained through
 * BaseDataSource.getConnection with the given or configured credentials.
 */
package com.mirozo.jdbc3;

import com.mirozo.jdbc2.optional.BaseDataSource;

import java.sql.SQLException;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Pooling data source: each pooled connection holds a new physical connection, autocommit on.
 */
public class Jdbc3ConnectionPool extends BaseDataSource implements ConnectionPoolDataSource
{
  public PooledConnection getPooledConnection() throws SQLException
  {
    // The no-argument form uses the user and password set on this data source.
    return getPooledConnection(getUser(), getPassword());
  }

  public PooledConnection getPooledConnection(String user, String password) throws SQLException
  {
    return new Jdbc3PooledConnection(getConnection(user, password), true);
  }

  public String getDescription()
  {
    return "JDBC3 Pooling DataSource";
  }
}
