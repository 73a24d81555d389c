package com.mirozo;

import com.mirozo.util.KSQLException;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Scrollable result sets, updatable ones (the row locator ctid appended and hidden), and reading
 * a forward-only query through a cursor with a fetch size.
 */
public class ResultSetScrollUpdateTest extends DriverTestCase
{
  /**
   * Rebuilds scroll_t before each test, so every test starts from five rows with ids 1 to 5, names
   * 'a' to 'e' and no blob, whatever earlier tests inserted, updated or deleted.
   */
  protected void setUp() throws Exception
  {
    super.setUp();
    exec("drop table if exists scroll_t", "create table scroll_t(id int, name varchar(20), b blob)",
         "insert into scroll_t(id, name) values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')");
  }

  private ResultSet query(int type, int concurrency, String sql) throws SQLException
  {
    return con.createStatement(type, concurrency).executeQuery(sql);
  }

  /**
   * Reads the first column of the first row through a separate plain statement, so it shows what
   * the table holds rather than what the result set under test holds; null means the query
   * returned no row.
   */
  private String stored(String sql) throws SQLException
  {
    ResultSet rs = con.createStatement().executeQuery(sql);
    return rs.next() ? rs.getString(1) : null;
  }

  public void testScrolling() throws Exception
  {
    ResultSet rs = query(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, "select id from scroll_t order by id");
    // Rows are ordered by id, so absolute(3) lands on id 3 and relative(-1) then steps back to id
    // 2.
    assertTrue(rs.absolute(3));
    assertEquals(3, rs.getInt(1));
    assertTrue(rs.relative(-1));
    assertEquals(2, rs.getInt(1));
    assertTrue(rs.last());
    assertEquals(5, rs.getInt(1));
    assertTrue(rs.isLast());
    assertTrue(rs.previous());
    assertEquals(4, rs.getRow());
    assertTrue(rs.first());
    assertEquals(1, rs.getInt(1));
    rs.afterLast();
    assertTrue(rs.isAfterLast());
    // From after-last, previous() must land on the last row, id 5.
    assertTrue(rs.previous());
    assertEquals(5, rs.getInt(1));
    rs.beforeFirst();
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
  }

  public void testForwardOnlyRefusesBackward() throws Exception
  {
    ResultSet rs = query(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, "select id from scroll_t order by id");
    assertTrue(rs.next());
    assertTrue(rs.next());
    try {
      // Moving backward on a forward-only result set must throw KSQLException and must leave the
      // cursor where it was, on the second row.
      rs.previous();
      fail("previous() on a forward-only result set");
    } catch (KSQLException e) {
    }
    assertEquals(2, rs.getInt(1));
  }

  public void testUpdatable() throws Exception
  {
    ResultSet rs = query(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE, "select id, name from scroll_t order by id");
    // The row locator appended for updates stays hidden, so the visible column count is still the
    // two selected columns.
    assertEquals(2, rs.getMetaData().getColumnCount());
    rs.absolute(2);
    rs.updateString("name", "B");
    rs.updateRow();
    assertEquals("B", rs.getString(2));
    assertEquals("B", stored("select name from scroll_t where id = 2"));
    // Values set on the insert row are readable after insertRow(), and moveToCurrentRow() returns
    // to the row left, id 2.
    rs.moveToInsertRow();
    rs.updateInt(1, 6);
    rs.updateString(2, "f");
    rs.insertRow();
    assertEquals("f", rs.getString(2));
    rs.moveToCurrentRow();
    assertEquals(2, rs.getInt(1));
    assertEquals("f", stored("select name from scroll_t where id = 6"));
    // The test expects the inserted row to be appended to this result set, so last() reaches id 6.
    assertTrue(rs.last());
    assertEquals(6, rs.getInt(1));
    rs.first();
    // Deleting id 1 takes the table from six rows to five, and next() then moves to id 2.
    rs.deleteRow();
    assertEquals("5", stored("select count(*) from scroll_t"));
    assertNull(stored("select name from scroll_t where id = 1"));
    assertTrue(rs.next());
    assertEquals(2, rs.getInt(1));
  }

  public void testNotUpdatableRefuses() throws Exception
  {
    // The first query is opened read-only and the second is a join opened as updatable; each must
    // still refuse an update.
    String[] sqls = {"select id, name from scroll_t", "select a.id, b.name from scroll_t a, scroll_t b where a.id = b.id"};
    int[] concurrencies = {ResultSet.CONCUR_READ_ONLY, ResultSet.CONCUR_UPDATABLE};
    for (int i = 0; i < 2; i++) {
      ResultSet rs = query(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrencies[i], sqls[i]);
      rs.next();
      assertEquals(2, rs.getMetaData().getColumnCount());
      try {
        rs.updateInt(1, 9);
        fail("update of a result set that is not updatable: " + sqls[i]);
      } catch (KSQLException e) {
      }
    }
  }

  public void testQueryNotOfRowsRunsReadOnly() throws Exception
  {
    // With every name set to 'a', each query yields exactly one row: distinct gives 'a', count
    // gives 5, and grouping ids 3 to 5 gives 'a'.
    exec("update scroll_t set name = 'a'");
    String[] sqls = {"select distinct name from scroll_t", "select count(*) from scroll_t", "select name from scroll_t where id > 2 group by name"};
    String[] values = {"a", "5", "a"};
    for (int i = 0; i < 3; i++) {
      ResultSet rs = query(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE, sqls[i]);
      assertTrue(rs.last());
      assertEquals(1, rs.getRow());
      assertEquals(values[i], rs.getString(1));
      try {
        rs.updateString(1, "x");
        fail("update of a result set that is not updatable: " + sqls[i]);
      } catch (KSQLException e) {
      }
    }
  }

  public void testUpdateBlob() throws Exception
  {
    con.setAutoCommit(false);
    // The blob update and the check read run in one transaction, which is committed at the end.
    ResultSet rs = query(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE, "select id, b from scroll_t where id = 3");
    assertTrue(rs.next());
    rs.updateBlob(2, new SerialBlob("blob bytes".getBytes("UTF-8")));
    rs.updateRow();
    ResultSet check = con.createStatement().executeQuery("select b from scroll_t where id = 3");
    assertTrue(check.next());
    Blob b = check.getBlob(1);
    // Blob positions start at 1, so this reads the whole value.
    assertEquals("blob bytes", new String(b.getBytes(1, (int) b.length()), "UTF-8"));
    con.commit();
  }

  public void testFetchSize() throws Exception
  {
    // The cursor-based read is checked inside an open transaction; the fetch size starts at 0 and
    // is then set to 2.
    con.setAutoCommit(false);
    Statement st = con.createStatement();
    assertEquals(0, st.getFetchSize());
    st.setFetchSize(2);
    String sql = "select id from scroll_t order by id";
    ResultSet rs = st.executeQuery(sql);
    for (int i = 1; i <= 5; i++) {
      assertTrue(rs.next());
      assertEquals(i, rs.getInt(1));
      assertEquals(i, rs.getRow());
      // At row 3 the first batch of two is used up, and the pg_cursors view must still list the
      // open cursor.
      if (i == 3)
        assertNotNull(stored("select name from pg_cursors"));
    }
    assertFalse(rs.next());
    rs = st.executeQuery(sql);
    assertTrue(rs.next());
    // A new execution opens a cursor again, and close() must remove it from pg_cursors.
    assertNotNull(stored("select name from pg_cursors"));
    rs.close();
    assertNull(stored("select name from pg_cursors"));
    con.commit();
  }
}
