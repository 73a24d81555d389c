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
    assertEquals(4, rs.getMetaData().getColumnCount());
    assertFalse(rs.next());
    rs = con.createStatement().executeQuery("show server_version_num");
    rs.next();
    assertEquals(rs.getInt(1) / 10000, md.getDatabaseMajorVersion());
    assertTrue(md.supportsSavepoints());
    try {
      md.getTables(null, null, "%", null);
      fail();
    } catch (SQLException e) {
    }
  }

  public void testResultSetMetaData() throws Exception
  {
    exec("drop table if exists rsmd", "create table rsmd(i integer, v varchar(20), n numeric(10,3), ts timestamp, iv interval year)");
    ResultSetMetaData md = con.createStatement().executeQuery("select i, v, n, ts, iv from rsmd").getMetaData();
    String[] names = {"INTEGER", "VARCHAR", "NUMERIC", "TIMESTAMP", "INTERVAL YEAR"};
    String[] classes = {"java.lang.Integer", "java.lang.String", "java.math.BigDecimal", "java.sql.Timestamp", "java.lang.Object"};
    assertEquals(5, md.getColumnCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], md.getColumnTypeName(i + 1));
      assertEquals(classes[i], md.getColumnClassName(i + 1));
    }
    assertEquals(10, md.getPrecision(3));
    assertEquals(3, md.getScale(3));
    assertEquals(20, md.getColumnDisplaySize(2));
    try {
      md.getColumnType(6);
      fail();
    } catch (SQLException e) {
    }
  }
}
