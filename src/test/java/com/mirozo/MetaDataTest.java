/*
 * Checks DatabaseMetaData and ResultSetMetaData answers against the server. getTypeInfo is
 * compared row by row with KBTypeInfo.getAllTypeInfo, so the two must list the same types in the
 * same order. Other cases check fixed answers: the name-length limit, the JDBC version, and the
 * column counts of catalog result sets. They also check the type names, classes, precision and
 * scale derived from a query's column types.
 */
package com.mirozo;

import com.mirozo.util.KBTypeInfo;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * DatabaseMetaData (type info, name length, the JDBC 3 catalog calls) and ResultSetMetaData from
 * the fields the server sends.
 */
public class MetaDataTest extends DriverTestCase
{
  public void testTypeInfo() throws Exception
  {
    ResultSet rs = con.getMetaData().getTypeInfo();
    KBTypeInfo[] all = KBTypeInfo.getAllTypeInfo();
    for (int i = 0; i < all.length; i++) {
      assertTrue(rs.next());
      assertEquals(all[i].getTypeName(), rs.getString("TYPE_NAME"));
      assertEquals(all[i].getDataType(), rs.getInt(2));
    }
    assertFalse(rs.next());
  }

  public void testDatabaseMetaData() throws Exception
  {
    DatabaseMetaData md = con.getMetaData();
    assertEquals(63, ((com.mirozo.jdbc1.AbstractJdbc1DatabaseMetaData) md).getMaxNameLength());
    ResultSet rs = md.getSuperTables(null, null, "%");
    // getSuperTables returns no rows, but still has its four columns.
    assertEquals(4, rs.getMetaData().getColumnCount());
    assertFalse(rs.next());
    rs = con.createStatement().executeQuery("show server_version_num");
    rs.next();
    assertEquals(rs.getInt(1) / 10000, md.getDatabaseMajorVersion());
    assertTrue(md.supportsSavepoints());
    try {
      // getTables with a null type list must raise an SQLException.
      md.getTables(null, null, "%", null);
      fail();
    } catch (SQLException e) {
    }
  }

  public void testJdbc3Answers() throws Exception
  {
    DatabaseMetaData md = con.getMetaData();
    assertEquals(3, md.getJDBCMajorVersion());
    assertEquals(0, md.getJDBCMinorVersion());
    assertTrue(md.supportsResultSetHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT));
    assertFalse(md.supportsResultSetHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT));
    exec("drop table if exists md_cols", "create table md_cols(i int)");
    ResultSet rs = md.getColumns(null, null, "md_cols", "i");
    // getColumns has 22 columns, including SOURCE_DATA_TYPE. For a plain int column that value is
    // NULL, so getShort gives 0 and wasNull confirms it.
    assertEquals(22, rs.getMetaData().getColumnCount());
    assertTrue(rs.next());
    assertEquals(0, rs.getShort("SOURCE_DATA_TYPE"));
    assertTrue(rs.wasNull());
  }

  public void testSignsAndUnmodifiedSizes() throws Exception
  {
    // The columns are bigint, bare numeric, boolean and unsized varchar. With no declared size,
    // numeric and varchar report 0 for precision, scale and display size, while bigint reports 19
    // digits.
    ResultSetMetaData md = con.createStatement().executeQuery("select 1::bigint, 1.5::numeric, true, ''::varchar").getMetaData();
    assertTrue(md.isSigned(1));
    assertTrue(md.isSigned(2));
    assertFalse(md.isCaseSensitive(2));
    assertFalse(md.isCaseSensitive(3));
    assertEquals(19, md.getPrecision(1));
    assertEquals(0, md.getPrecision(2));
    assertEquals(0, md.getScale(2));
    assertEquals(0, md.getColumnDisplaySize(2));
    assertEquals(0, md.getColumnDisplaySize(4));
    ResultSet rs = con.getMetaData().getTypeInfo();
    // No type in the list may be reported as unsigned.
    while (rs.next())
      assertFalse(rs.getString(1), rs.getBoolean("UNSIGNED_ATTRIBUTE"));
  }

  public void testResultSetMetaData() throws Exception
  {
    exec("drop table if exists rsmd", "create table rsmd(i integer, v varchar(20), n numeric(10,3), ts timestamp, iv interval year)");
    ResultSetMetaData md = con.createStatement().executeQuery("select i, v, n, ts, iv from rsmd").getMetaData();
    // interval year has no Java class of its own and falls back to java.lang.Object.
    String[] names = {"INTEGER", "VARCHAR", "NUMERIC", "TIMESTAMP", "INTERVAL YEAR"};
    String[] classes = {"java.lang.Integer", "java.lang.String", "java.math.BigDecimal", "java.sql.Timestamp", "java.lang.Object"};
    assertEquals(5, md.getColumnCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], md.getColumnTypeName(i + 1));
      assertEquals(classes[i], md.getColumnClassName(i + 1));
    }
    // numeric(10,3) gives precision 10 and scale 3, and varchar(20) gives display size 20.
    assertEquals(10, md.getPrecision(3));
    assertEquals(3, md.getScale(3));
    assertEquals(20, md.getColumnDisplaySize(2));
    try {
      // There are five columns, so index 6 must fail.
      md.getColumnType(6);
      fail();
    } catch (SQLException e) {
    }
  }
}
