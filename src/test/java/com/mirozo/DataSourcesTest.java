/*
 * Exercises the driver's data sources. KingbaseDataSource makes plain connections,
 * Jdbc3ObjectFactory rebuilds a source from its Reference, and Jdbc3ConnectionPool hands out
 * handles over one physical connection. settings fills the shared connection properties, and one
 * runs a query and returns its first value. The pool tests use listeners to count close events and
 * capture errors. They compare pg_backend_pid to tell whether handles share one server session.
 */
package com.mirozo;

import com.mirozo.jdbc2.optional.BaseDataSource;
import com.mirozo.jdbc3.AbstractJdbc3Connection;
import com.mirozo.jdbc3.Jdbc3ConnectionPool;
import com.mirozo.jdbc3.Jdbc3ObjectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import junit.framework.TestCase;

public class DataSourcesTest extends TestCase
{
  /**
   * The method is generic so each BaseDataSource subclass comes back as its own type, with no
   * cast.
   */
  private static <T extends BaseDataSource> T settings(T ds, String password)
  {
    ds.setServerName("127.0.0.1");
    ds.setPortNumber(54321);
    ds.setDatabaseName("TEST");
    ds.setUser("SYSTEM");
    ds.setPassword(password);
    return ds;
  }

  /**
   * Returns column 1 of the first row as a string, and asserts that such a row exists.
   */
  private static String one(Connection con, String sql) throws SQLException
  {
    ResultSet rs = con.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs.getString(1);
  }

  public void testConnectAndWrongPassword() throws Exception
  {
    Connection con = settings(new KingbaseDataSource(), "MANAGER").getConnection();
    assertTrue(con instanceof AbstractJdbc3Connection);
    assertEquals("1", one(con, "select 1"));
    con.close();
    try {
      settings(new KingbaseDataSource(), "WRONG").getConnection();
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("password authentication failed"));
    }
  }

  public void testReferenceRoundTrip() throws Exception
  {
    KingbaseDataSource ds = settings(new KingbaseDataSource(), "MANAGER");
    // The copy is built from the Reference alone, so every setting must travel in it. Equal
    // References show nothing was lost.
    KingbaseDataSource copy = (KingbaseDataSource) new Jdbc3ObjectFactory().getObjectInstance(ds.getReference(), null, null, null);
    assertEquals(ds.getReference(), copy.getReference());
    Connection con = copy.getConnection();
    assertEquals("1", one(con, "select 1"));
    con.close();
  }

  public void testPooledConnection() throws Exception
  {
    PooledConnection pc = settings(new Jdbc3ConnectionPool(), "MANAGER").getPooledConnection();
    final int[] closed = {0};
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) { closed[0]++; }
      public void connectionErrorOccurred(ConnectionEvent e) { fail(); }
    });
    String pid = null;
    for (int i = 1; i <= 2; i++) {
      Connection con = pc.getConnection();
      String p = one(con, "select pg_backend_pid()");
      // Each handle the pool gives out must use the same backend process as the one before it.
      assertTrue(pid == null || pid.equals(p));
      pid = p;
      con.close();
      assertTrue(con.isClosed());
      // Closing a handle fires connectionClosed once and closes only that handle, so the count
      // reaches i.
      assertEquals(i, closed[0]);
    }
    // A third handle, after two closes, still uses that same session.
    assertEquals(pid, one(pc.getConnection(), "select pg_backend_pid()"));
    pc.close();
    try {
      // Once the pooled connection itself is closed, no further handle may be issued.
      pc.getConnection();
      fail();
    } catch (SQLException e) {
    }
  }

  public void testPooledConnectionError() throws Exception
  {
    PooledConnection pc = settings(new Jdbc3ConnectionPool(), "MANAGER").getPooledConnection();
    final SQLException[] error = {null};
    pc.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent e) { }
      public void connectionErrorOccurred(ConnectionEvent e) { error[0] = e.getSQLException(); }
    });
    Connection con = pc.getConnection();
    Connection other = settings(new KingbaseDataSource(), "MANAGER").getConnection();
    // A second, separate connection ends the pooled session's backend from outside, so the
    // handle's next query fails.
    PreparedStatement ps = other.prepareStatement("select pg_terminate_backend(?)");
    ps.setInt(1, Integer.parseInt(one(con, "select pg_backend_pid()")));
    ps.executeQuery();
    other.close();
    try {
      one(con, "select 1");
      fail();
    } catch (SQLException e) {
      // The listener must receive the very exception that is thrown to the caller.
      assertSame(e, error[0]);
    }
    pc.close();
  }

  public void testPooledHandleClosedRollsBack() throws Exception
  {
    PooledConnection pc = settings(new Jdbc3ConnectionPool(), "MANAGER").getPooledConnection();
    Connection con = pc.getConnection();
    con.createStatement().execute("drop table if exists pool_t");
    con.createStatement().execute("create table pool_t(id int)");
    con.setAutoCommit(false);
    con.createStatement().execute("insert into pool_t values (1)");
    // Closing the handle while a transaction is open must roll it back. The next handle then sees
    // the table, created under autocommit, but no row.
    con.close();
    assertEquals("0", one(pc.getConnection(), "select count(*) from pool_t"));
    pc.close();
  }
}
