package com.mirozo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Queries marked with a CACHE comment are answered from memory for equal parameters, for the
 * marked number of seconds (0: no expiry); unmarked ones always reach the server.
 */
public class CachedResultSetTest extends DriverTestCase
{
  protected void setUp() throws Exception
  {
    super.setUp();
    exec("drop table if exists cache_t", "create table cache_t(id int, v text)",
         "insert into cache_t values (1, 'a'), (2, 'b')");
  }

  private String query(String sql, int id) throws SQLException
  {
    PreparedStatement ps = con.prepareStatement(sql);
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();
    String v = rs.next() ? rs.getString(1) : null;
    ps.close();
    return v;
  }

  public void testFixedCache() throws Exception
  {
    String sql = "select /*CACHE 0*/ v from cache_t where id = ?";
    assertEquals("a", query(sql, 1));
    exec("update cache_t set v = v || '2'");
    assertEquals("a", query(sql, 1));
    assertEquals("b2", query(sql, 2));
    assertEquals("a2", query("select v from cache_t where id = ?", 1));
    ResultSet rs = con.createStatement().executeQuery("select /*CACHE 0*/ count(*) from cache_t");
    rs.next();
    assertEquals(2, rs.getInt(1));
    exec("insert into cache_t values (3, 'c')");
    rs = con.createStatement().executeQuery("select /*CACHE 0*/ count(*) from cache_t");
    rs.next();
    assertEquals(2, rs.getInt(1));
  }

  public void testSlotTakenOverStartsEmpty() throws Exception
  {
    // ten marked queries fill the ten slots; the eleventh takes over the first one's slot
    for (int q = 0; q < 11; q++)
      query("select /*CACHE 0*/ v || '" + q + "' from cache_t where id = ?", q < 10 ? 2 : 1);
    assertEquals("b10", query("select /*CACHE 0*/ v || '10' from cache_t where id = ?", 2));
  }

  public void testTimedCache() throws Exception
  {
    String sql = "select /*CACHE 1*/ v from cache_t where id = ?";
    assertEquals("a", query(sql, 1));
    exec("update cache_t set v = 'new'");
    assertEquals("a", query(sql, 1));
    Thread.sleep(2100);
    assertEquals("new", query(sql, 1));
  }
}
