package com.mirozo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * Base of the project's tests: a connection to the stand-in server (stubs/, 127.0.0.1:54321),
 * closed after each test, and a way to run SQL on it.
 */
public abstract class DriverTestCase extends TestCase
{
  public static final String URL = "jdbc:kingbase://127.0.0.1:54321/TEST";

  protected Connection con;

  protected void setUp() throws Exception
  {
    Class.forName("com.mirozo.Driver");
    con = DriverManager.getConnection(URL, "SYSTEM", "MANAGER");
  }

  protected void tearDown() throws Exception
  {
    con.close();
  }

  protected void exec(String... sqls) throws SQLException
  {
    Statement st = con.createStatement();
    for (String sql : sqls)
      st.execute(sql);
    st.close();
  }
}
