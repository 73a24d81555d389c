/*
 * Checks the parameter metadata the driver derives by matching each ? to a column of the named
 * table, in insert, update, select and delete text. It also checks server-side preparation and
 * statement saving. Tests prepare statements against pm, recreated in setUp, or against their own
 * tables, then compare type, name, class, precision, scale and nullability by index.
 * preparedOnServer counts rows of pg_prepared_statements to show when a server-side statement
 * exists or has been released.
 */
package com.mirozo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * PreparedStatement: parameter metadata from the table's columns, server-side PREPARE/EXECUTE,
 * and the reuse of open statements when statement saving is on.
 */
public class PreparedStatementTest extends DriverTestCase
{
  protected void setUp() throws Exception
  {
    super.setUp();
    // i is declared not null, so its parameter reports parameterNoNulls; the other columns report
    // nullable.
    exec("drop table if exists pm", "create table pm(i integer not null, v varchar(20), n numeric(10,3), d date)");
  }

  /**
   * Checks all six per-parameter answers for one index in a single call.
   */
  private void assertParam(ParameterMetaData md, int index, int type, String name, String className,
                           int precision, int scale, int nullable) throws SQLException
  {
    assertEquals(type, md.getParameterType(index));
    assertEquals(name, md.getParameterTypeName(index));
    assertEquals(className, md.getParameterClassName(index));
    assertEquals(precision, md.getPrecision(index));
    assertEquals(scale, md.getScale(index));
    assertEquals(nullable, md.isNullable(index));
  }

  public void testParameterMetaData() throws Exception
  {
    PreparedStatement ps = con.prepareStatement("insert into pm values (?,?,?,?)");
    ParameterMetaData md = ps.getParameterMetaData();
    assertEquals(4, md.getParameterCount());
    // INTEGER and DATE both report precision 10, while varchar and numeric take their declared
    // sizes.
    assertParam(md, 1, Types.INTEGER, "INTEGER", "java.lang.Integer", 10, 0, ParameterMetaData.parameterNoNulls);
    assertParam(md, 2, Types.VARCHAR, "VARCHAR", "java.lang.String", 20, 0, ParameterMetaData.parameterNullable);
    assertParam(md, 3, Types.NUMERIC, "NUMERIC", "java.math.BigDecimal", 10, 3, ParameterMetaData.parameterNullable);
    assertParam(md, 4, Types.DATE, "DATE", "java.sql.Date", 10, 0, ParameterMetaData.parameterNullable);
    ps.setInt(1, 1);
    ps.setString(2, "x");
    ps.setBigDecimal(3, new java.math.BigDecimal("1.5"));
    // The row inserted here is found again below by its date.
    ps.setDate(4, java.sql.Date.valueOf("2024-02-29"));
    ps.execute();

    // With a column list, each ? follows that list rather than the table's column order.
    md = con.prepareStatement("insert into pm(v, i) values (?, ?)").getParameterMetaData();
    assertEquals(Types.VARCHAR, md.getParameterType(1));
    assertEquals(Types.INTEGER, md.getParameterType(2));
    md = con.prepareStatement("update pm set v = ? where i = ?").getParameterMetaData();
    assertEquals(Types.VARCHAR, md.getParameterType(1));
    assertEquals(Types.INTEGER, md.getParameterType(2));
    ps = con.prepareStatement("select * from pm where d = ?");
    assertEquals(Types.DATE, ps.getParameterMetaData().getParameterType(1));
    ps.setDate(1, java.sql.Date.valueOf("2024-02-29"));
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    assertEquals("x", rs.getString("v"));
    assertEquals(2, con.prepareStatement("delete from pm where i = ? and v = ?").getParameterMetaData().getParameterCount());
    // A ? that matches no column is still counted.
    assertEquals(1, con.prepareStatement("select ?").getParameterMetaData().getParameterCount());
  }

  private int paramType(String sql, int index) throws SQLException
  {
    return con.prepareStatement(sql).getParameterMetaData().getParameterType(index);
  }

  public void testParameterColumns() throws Exception
  {
    exec("drop table if exists pm4p", "create table pm4p(id int, d date, name varchar(10), \"Mixed\" int)");
    assertEquals(Types.DATE, paramType("select * from pm4p where id = 1 and d = ?", 1));
    // Quoted column names are matched with their case.
    assertEquals(Types.INTEGER, paramType("select * from pm4p where \"Mixed\" = ?", 1));
    assertEquals(Types.INTEGER, paramType("insert into pm4p(id, \"Mixed\") values (?, ?)", 2));
    // A quoted table name written in lowercase finds pm4p.
    assertEquals(Types.INTEGER, paramType("select * from \"pm4p\" where id = ?", 1));
    // The ? after > is not matched to id and reports Types.OTHER. The ? after "name =" in the same
    // text still maps to varchar.
    assertEquals(Types.OTHER, paramType("select * from pm4p where id > ? and name = ?", 1));
    assertEquals(Types.VARCHAR, paramType("select * from pm4p where id > ? and name = ?", 2));
    // A column inside a function call, or one qualified by a table alias, is not resolved either.
    assertEquals(Types.OTHER, paramType("select * from pm4p where upper(name) = ?", 1));
    assertEquals(Types.OTHER, paramType("select * from pm4p e where e.id = ?", 1));
  }

  public void testParameterColumnsOfQuotedNamesAndWhitespace() throws Exception
  {
    exec("drop table if exists \"pm 5\"", "create table \"pm 5\"(id int, \"My Col\" date)");
    // Without a column list, ? 2 takes the table's second column, here the quoted date column.
    assertEquals(Types.DATE, paramType("insert into \"pm 5\" values (?, ?)", 2));
    assertEquals(Types.DATE, paramType("update \"pm 5\" set \"My Col\" = ? where id = ?", 1));
    // A schema-qualified quoted table name is resolved too.
    assertEquals(Types.INTEGER, paramType("select * from public.\"pm 5\" where id = ?", 1));
    // Newlines between clauses, and leading spaces, do not stop the match.
    assertEquals(Types.DATE, paramType("select *\nfrom pm\nwhere d = ?", 1));
    assertEquals(Types.VARCHAR, paramType("  insert into pm(v, i) values (?, ?)", 1));
  }

  private int preparedOnServer() throws SQLException
  {
    ResultSet rs = con.createStatement().executeQuery("select count(*) from pg_prepared_statements");
    rs.next();
    return rs.getInt(1);
  }

  public void testServerPrepare() throws Exception
  {
    PreparedStatement ps = con.prepareStatement("insert into pm(i, v) values (?, ?)");
    // Three runs of one PreparedStatement use one server-side statement, and close releases it.
    for (int i = 0; i < 3; i++) {
      ps.setInt(1, i);
      ps.setString(2, "v" + i);
      ps.executeUpdate();
    }
    assertEquals(1, preparedOnServer());
    ps.close();
    assertEquals(0, preparedOnServer());
    ResultSet rs = con.createStatement().executeQuery("select count(*) from pm");
    rs.next();
    assertEquals(3, rs.getInt(1));
    // prepareStatement accepts the unknown column. The error comes only at execution, with the
    // server's SQLState.
    ps = con.prepareStatement("select nosuch from pm where i = ?");
    ps.setInt(1, 1);
    try {
      ps.executeQuery();
      fail();
    } catch (SQLException e) {
      assertEquals("42703", e.getSQLState());
    }
  }

  public void testStatementSaving() throws Exception
  {
    String sql = "select * from pm where i = ?";
    // Without saving, each prepareStatement call gives a new object.
    assertNotSame(con.prepareStatement(sql), con.prepareStatement(sql));
    // The isSavePrepareStatement URL option turns saving on for this connection only.
    Connection saving = DriverManager.getConnection(URL + "?isSavePrepareStatement=true", "SYSTEM", "MANAGER");
    try {
      PreparedStatement first = saving.prepareStatement(sql);
      assertSame(first, saving.prepareStatement(sql));
      // A different result-set type is not served by the statement saved for the same SQL.
      assertNotSame(first, saving.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY));
      first.close();
      // Once closed, the saved statement is no longer handed out again.
      assertNotSame(first, saving.prepareStatement(sql));
    } finally {
      saving.close();
    }
  }
}
