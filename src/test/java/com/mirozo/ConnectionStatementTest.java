/*
 * Runs the driver end to end against the server at the test URL, with table cst recreated for each
 * test. The tests cover URL parsing and refusals, server version and encoding, binding with common
 * setters and reading back through getters and metadata, and execute and update-count results.
 * They also cover transaction and savepoint state, read-only mode, generated keys, date and time
 * round trips across zones, and backslash escaping. Some tests cast to AbstractJdbc1Connection to
 * inspect its statement list and transaction flag directly.
 */
package com.mirozo;

import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The connect-and-run-SQL job: connection, statements, prepared binding, result sets,
 * transactions and generated keys, through DriverManager.
 */
public class ConnectionStatementTest extends DriverTestCase
{
  protected void setUp() throws Exception
  {
    super.setUp();
    // Recreating cst each time keeps row counts and ids predictable; by is a bytea column.
    exec("drop table if exists cst", "create table cst(id int, name varchar(20), n numeric(10,3), f float8, b bool, by bytea)");
  }

  public void testUrls() throws Exception
  {
    java.sql.Driver driver = DriverManager.getDriver(URL);
    assertTrue(driver.acceptsURL("jdbc:kingbase://h/db?user=u"));
    assertFalse(driver.acceptsURL("jdbc:postgresql://h/db"));
    // A URL with another scheme gives null rather than an exception, as the JDBC Driver contract
    // requires.
    assertNull(driver.connect("jdbc:other://127.0.0.1/TEST", null));
    // With no port in the URL, parseURL fills KBPORT with 54321. An explicit :5 takes its place,
    // and query options become properties of their own.
    assertEquals("54321", Driver.parseURL("jdbc:kingbase://h/db", null).getProperty("KBPORT"));
    assertEquals("5", Driver.parseURL("jdbc:kingbase://h:5/db?a=b", null).getProperty("KBPORT"));
    assertEquals("b", Driver.parseURL("jdbc:kingbase://h:5/db?a=b", null).getProperty("a"));
    Connection c = DriverManager.getConnection(URL + "?user=SYSTEM&password=MANAGER");
    assertFalse(c.isClosed());
    c.close();
    assertTrue(c.isClosed());
  }

  public void testServerRefusals() throws Exception
  {
    try {
      DriverManager.getConnection(URL, "SYSTEM", "wrong");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("password authentication failed"));
    }
    try {
      // Good credentials on a missing database must fail with a message that names the database.
      DriverManager.getConnection("jdbc:kingbase://127.0.0.1:54321/NODB", "SYSTEM", "MANAGER");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("NODB"));
    }
    try {
      // A misspelled keyword must reach the server and come back carrying the server's SQLState.
      con.createStatement().execute("selec 1");
      fail();
    } catch (SQLException e) {
      assertEquals("42601", e.getSQLState());
    }
  }

  public void testServerParameters() throws Exception
  {
    AbstractJdbc1Connection c = (AbstractJdbc1Connection) con;
    ResultSet rs = con.createStatement().executeQuery("show server_version_num");
    rs.next();
    // The assertions read the number as major * 10000 + minor. For example, 120005 gives major 12,
    // minor 5 and getDatabaseVersion 120000 + 500 = 120500.
    int num = rs.getInt(1);
    assertEquals(num / 10000, c.getDatabaseMajorVersion());
    assertEquals(num % 100, c.getDatabaseMinorVersion());
    assertEquals(num / 10000 * 10000 + num % 100 * 100, c.getDatabaseVersion());
    assertEquals("UTF-8", c.getEncoding().name());
  }

  public void testInsertAndRead() throws Exception
  {
    PreparedStatement ps = con.prepareStatement("insert into cst(id, name, n, f, b, by) values (?, ?, ?, ?, ?, ?)");
    // The second name holds a quote that binding must escape. The third is NULL, which exercises
    // wasNull.
    String[] names = {"one", "it's", null};
    for (int i = 0; i < 3; i++) {
      ps.setInt(1, i + 1);
      ps.setString(2, names[i]);
      ps.setBigDecimal(3, new BigDecimal("12.5"));
      ps.setDouble(4, 0.25);
      ps.setBoolean(5, i == 1);
      // The 0xff byte checks that bytea keeps its high bit; the read below masks it back to an
      // unsigned value.
      ps.setBytes(6, new byte[] {(byte) i, (byte) 0xff});
      assertEquals(1, ps.executeUpdate());
    }
    Statement st = con.createStatement();
    // Only ids 2 and 3 match id > 1, so their f becomes 1.5 while id 1 keeps 0.25.
    assertEquals(2, st.executeUpdate("update cst set f = 1.5 where id > 1"));
    ResultSet rs = st.executeQuery("select id, name, n, f, b, by from cst order by id");
    ResultSetMetaData md = rs.getMetaData();
    assertEquals(6, md.getColumnCount());
    assertEquals("name", md.getColumnName(2));
    for (int i = 0; i < 3; i++) {
      assertTrue(rs.next());
      // Column labels are found without regard to case, so ID finds id.
      assertEquals(i + 1, rs.getInt("ID"));
      assertEquals(names[i], rs.getString(2));
      assertEquals(names[i] == null, rs.wasNull());
      // numeric(10,3) pads the scale, so 12.5 comes back as 12.500. BigDecimal.equals compares
      // scale, so the expected value must be written with it.
      assertEquals(new BigDecimal("12.500"), rs.getBigDecimal("n"));
      assertEquals(new BigDecimal("12.500"), rs.getObject(3));
      assertEquals(i == 0 ? 0.25 : 1.5, rs.getDouble(4), 0);
      assertEquals(i == 1, rs.getBoolean(5));
      assertEquals(Boolean.valueOf(i == 1), rs.getObject(5));
      assertEquals(0xff, rs.getBytes(6)[1] & 0xff);
      assertEquals(Integer.valueOf(i + 1), rs.getObject(1));
    }
    assertFalse(rs.next());
    try {
      rs.findColumn("nosuch");
      fail();
    } catch (SQLException e) {
    }
  }

  public void testStatementResults() throws Exception
  {
    Statement st = con.createStatement();
    // A multi-row insert gives no result set: execute returns false and the update count is 2.
    assertFalse(st.execute("insert into cst(id) values (1), (2)"));
    assertEquals(2, st.getUpdateCount());
    assertNull(st.getResultSet());
    assertTrue(st.execute("select id from cst"));
    assertEquals(-1, st.getUpdateCount());
    assertNotNull(st.getResultSet());
    // Dropping a missing table with "if exists" succeeds but leaves a server notice, which shows
    // up as a warning.
    st.execute("drop table if exists nosuch");
    assertNotNull(st.getWarnings());
    // The connection keeps its open statements in stmts, and close must take the statement out.
    assertTrue(((AbstractJdbc1Connection) con).stmts.contains(st));
    st.close();
    assertFalse(((AbstractJdbc1Connection) con).stmts.contains(st));
  }

  public void testUnsetParameter() throws Exception
  {
    PreparedStatement ps = con.prepareStatement("insert into cst(id, name) values (?, ?)");
    ps.setInt(1, 1);
    try {
      ps.execute();
      fail();
    } catch (SQLException e) {
      // The message names the unbound index, 2.
      assertTrue(e.getMessage().contains("2"));
    }
    ps.setString(2, "x");
    ps.execute();
    // clearParameters drops the earlier values, so executing again must fail the same way.
    ps.clearParameters();
    try {
      ps.execute();
      fail();
    } catch (SQLException e) {
    }
  }

  public void testTransactions() throws Exception
  {
    AbstractJdbc1Connection c = (AbstractJdbc1Connection) con;
    con.setAutoCommit(false);
    // With autocommit off, no transaction begins until the first statement runs, and getIsBegin
    // follows that.
    assertFalse(c.getIsBegin());
    exec("insert into cst(id) values (1)");
    assertTrue(c.getIsBegin());
    con.rollback();
    assertFalse(c.getIsBegin());
    exec("insert into cst(id) values (2)");
    Savepoint sp = con.setSavepoint();
    exec("insert into cst(id) values (3)");
    // Rolling back to the savepoint drops id 3 but keeps 2, and commit stores 2. Id 4 is inserted
    // after that, and setAutoCommit(true) must leave no transaction open.
    con.rollback(sp);
    con.commit();
    exec("insert into cst(id) values (4)");
    con.setAutoCommit(true);
    assertFalse(c.getIsBegin());
    ResultSet rs = con.createStatement().executeQuery("select string_agg(id::text, ',' order by id) from cst");
    rs.next();
    assertEquals("2,4", rs.getString(1));
  }

  public void testReadOnly() throws Exception
  {
    con.setReadOnly(true);
    try {
      con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      fail();
    } catch (SQLException e) {
    }
    try {
      exec("insert into cst(id) values (1)");
      fail();
    } catch (SQLException e) {
      // The insert fails with a server SQLState, which shows that read-only mode is in force on
      // the session.
      assertEquals("25006", e.getSQLState());
    }
  }

  public void testGeneratedKeys() throws Exception
  {
    exec("drop table if exists cst_keys", "create table cst_keys(id serial, v text)");
    PreparedStatement ps = con.prepareStatement("insert into cst_keys(v) values (?)", Statement.RETURN_GENERATED_KEYS);
    ps.setString(1, "a");
    assertEquals(1, ps.executeUpdate());
    ResultSet keys = ps.getGeneratedKeys();
    assertTrue(keys.next());
    // In the freshly created table the serial column starts at 1; the key row is read by column
    // name.
    assertEquals(1, keys.getInt("id"));
    Statement st = con.createStatement();
    assertEquals(1, st.executeUpdate("insert into cst_keys(v) values ('b')", Statement.RETURN_GENERATED_KEYS));
    keys = st.getGeneratedKeys();
    assertTrue(keys.next());
    // The key row holds the whole inserted row, so column 2 is v.
    assertEquals("b", keys.getString(2));
  }

  public void testDateTime() throws Exception
  {
    exec("drop table if exists cst_dt", "create table cst_dt(d date, t time, ts timestamp, tsz timestamptz)");
    // Milliseconds are cut to whole seconds and 123 is added. The timestamp columns must keep that
    // fraction, while date and time drop it.
    long now = System.currentTimeMillis() / 1000 * 1000 + 123;
    PreparedStatement ps = con.prepareStatement("insert into cst_dt values (?, ?, ?, ?)");
    ps.setDate(1, new java.sql.Date(now));
    ps.setTime(2, new Time(now));
    ps.setTimestamp(3, new Timestamp(now));
    // setObject with a Timestamp must bind a value the timestamptz column stores as the same
    // instant.
    ps.setObject(4, new Timestamp(now));
    ps.execute();
    ResultSet rs = con.createStatement().executeQuery("select d, t, ts, tsz, tsz at time zone 'Asia/Shanghai' from cst_dt");
    assertTrue(rs.next());
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now)), rs.getDate(1).toString());
    assertEquals(new SimpleDateFormat("HH:mm:ss").format(new java.util.Date(now)), rs.getTime(2).toString());
    assertEquals(now, rs.getTimestamp(3).getTime());
    assertEquals(now, rs.getTimestamp(4).getTime());
    // Changing the session time zone must not shift the instant read back from timestamptz.
    exec("set timezone = 'Asia/Shanghai'");
    rs = con.createStatement().executeQuery("select tsz from cst_dt");
    rs.next();
    assertEquals(now, rs.getTimestamp(1).getTime());
  }

  public void testOffsetTimeZone() throws Exception
  {
    TimeZone zone = TimeZone.getDefault();
    // The default zone is an offset with no region. A new connection is opened so it picks up this
    // zone, and finally restores the JVM-wide default for later tests.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    try {
      Connection c = DriverManager.getConnection(URL, "SYSTEM", "MANAGER");
      PreparedStatement ps = c.prepareStatement("select ?::timestamptz");
      ps.setTimestamp(1, Timestamp.valueOf("2024-06-01 12:00:00"));
      ResultSet rs = ps.executeQuery();
      rs.next();
      // Local 12:00 at +08 is sent with its offset, so the server echoes +08 and the value read
      // back equals the local timestamp.
      assertEquals("2024-06-01 12:00:00+08", rs.getString(1));
      assertEquals(Timestamp.valueOf("2024-06-01 12:00:00"), rs.getTimestamp(1));
      c.close();
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  public void testBackslashesForStandardStrings() throws Exception
  {
    PreparedStatement ps = con.prepareStatement("select ?");
    for (String setting : new String[] {"off", "on"}) {
      // The same value must round-trip whether or not the server treats backslashes in literals as
      // escapes.
      exec("set standard_conforming_strings = " + setting);
      ps.setString(1, "a\\b\\'");
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals("a\\b\\'", rs.getString(1));
    }
  }
}
