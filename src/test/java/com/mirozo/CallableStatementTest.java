/*
 * Checks JDBC escape calls against the SQL functions and procedures that setUp creates. Each test
 * prepares a call, binds IN values by index or by name, registers out values and reads them after
 * execute. The helper outInt bundles register, execute and read for INTEGER out values, so a test
 * must bind its IN values before calling it. An INOUT argument uses one index for both the value
 * sent and the value returned, and a function's result takes the leading ? as index 1.
 */
package com.mirozo;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** Calls of functions and procedures, out values, named parameters, ref cursors. */
public class CallableStatementTest extends DriverTestCase
{
  protected void setUp() throws Exception
  {
    super.setUp();
    // Every routine is created or replaced on each setUp, so tests can run in any order. The
    // quoted name holds a space, a dot and capitals to exercise name parsing.
    exec("create or replace function cs_addf(a int, b int) returns int language sql as 'select a + b'",
         "create or replace procedure cs_incp(inout x int) language sql as 'select x + 1'",
         "create or replace procedure cs_outp(a int, out b int) language sql as 'select a * 2'",
         "create or replace procedure cs_p2(a int, inout b int) language sql as 'select a + b'",
         "create or replace procedure cs_p3(inout a int, b text, inout c int) language sql as 'select a + length(b), c * length(b)'",
         "create or replace procedure \"cs Mixed.P\"(inout x text) language sql as 'select x || ''!'''");
  }

  /** Registers index as an INTEGER out parameter, runs the call and answers that out value. */
  private static int outInt(CallableStatement cs, int index) throws SQLException
  {
    // Registration must come before execute, or getInt has no out value to read.
    cs.registerOutParameter(index, Types.INTEGER);
    cs.execute();
    return cs.getInt(index);
  }

  public void testFunctionResultByIndexAndName() throws Exception
  {
    CallableStatement cs = con.prepareCall("{? = call cs_addf(?, ?)}");
    cs.setInt(2, 2);
    cs.setInt(3, 3);
    assertEquals(5, outInt(cs, 1));
    assertFalse(cs.wasNull());
    // Names match without regard to case, so "B" reaches cs_addf's b. Only b changes and a keeps
    // 2, giving 2 + 7 = 9. The earlier registration of index 1 still holds for this execute.
    cs.setInt("B", 7);
    cs.execute();
    assertEquals(new Integer(9), cs.getObject(1));
    // A NULL argument makes the SQL function return NULL. getInt then reports 0, and wasNull tells
    // that apart from a real zero.
    cs.setNull("a", Types.INTEGER);
    cs.execute();
    assertEquals(0, cs.getInt(1));
    assertTrue(cs.wasNull());
  }

  public void testFunctionParameterMetaData() throws Exception
  {
    ParameterMetaData md = con.prepareCall("{? = call cs_addf(?, ?)}").getParameterMetaData();
    assertEquals(3, md.getParameterCount());
    for (int i = 1; i <= 3; i++)
      assertEquals(Types.INTEGER, md.getParameterType(i));
    // Index 1 is the function's result, so index 3 is the second declared argument, b.
    assertEquals(DatabaseMetaData.procedureColumnReturn, md.getParameterMode(1));
    assertEquals(DatabaseMetaData.procedureColumnIn, md.getParameterMode(3));
  }

  /** An INOUT argument comes back changed; an OUT one that is only registered is sent as NULL. */
  public void testProcedureOutValues() throws Exception
  {
    CallableStatement cs = con.prepareCall("{call cs_incp(?)}");
    cs.setInt(1, 41);
    assertEquals(42, outInt(cs, 1));
    cs = con.prepareCall("{call cs_outp(?, ?)}");
    cs.setInt(1, 5);
    // cs_outp has no INOUT argument. Index 2 is the OUT b, computed as 5 * 2 = 10 with nothing
    // bound to it.
    assertEquals(10, outInt(cs, 2));
  }

  public void testLiteralArgument() throws Exception
  {
    // The literal 1 fills a, so the only ? is b. The metadata counts one parameter and reports it
    // INOUT, and the result is 1 + 10 = 11.
    CallableStatement cs = con.prepareCall("{call cs_p2(1, ?)}");
    ParameterMetaData md = cs.getParameterMetaData();
    assertEquals(1, md.getParameterCount());
    assertEquals(DatabaseMetaData.procedureColumnInOut, md.getParameterMode(1));
    cs.setInt(1, 10);
    assertEquals(11, outInt(cs, 1));
  }

  public void testRefCursor() throws Exception
  {
    exec("drop table if exists cs_rows", "create table cs_rows(id int)", "insert into cs_rows values (1), (2), (3)",
         "create or replace function cs_cur() returns refcursor language plpgsql as "
         + "'declare r refcursor; begin open r for select id from cs_rows order by id; return r; end'");
    // Autocommit is off so the transaction holding the cursor stays open while its rows are read;
    // commit ends it at the end.
    con.setAutoCommit(false);
    CallableStatement cs = con.prepareCall("{? = call cs_cur()}");
    // When registered as Types.OTHER, the refcursor comes back from getObject as a
    // KBRefCursorResultSet over the cursor's rows.
    cs.registerOutParameter(1, Types.OTHER);
    cs.execute();
    Object cursor = cs.getObject(1);
    assertTrue(cursor instanceof KBRefCursorResultSet);
    ResultSet rs = (ResultSet) cursor;
    for (int i = 1; i <= 3; i++) {
      assertTrue(rs.next());
      assertEquals(i, rs.getInt(1));
    }
    assertFalse(rs.next());
    con.commit();
  }

  // ---- parsing ----

  public void testWithoutBraces() throws Exception
  {
    // Without braces the text is still read as a call. The leading "? =" marks a result, so there
    // are three parameters, and 4 + 4 = 8.
    CallableStatement cs = con.prepareCall("? = call cs_addf(?, ?)");
    assertEquals(3, cs.getParameterMetaData().getParameterCount());
    cs.setInt(2, 4);
    cs.setInt(3, 4);
    assertEquals(8, outInt(cs, 1));
    // Surrounding spaces are ignored as well.
    cs = con.prepareCall("  call cs_incp(?)  ");
    cs.setInt(1, 1);
    assertEquals(2, outInt(cs, 1));
  }

  /**
   * A quoted name is sent as written and looked up without its quotes (a dot inside it splits
   * nothing); an unquoted one keeps its spelling; a schema is split off, spaces allowed.
   */
  public void testNameForms() throws Exception
  {
    CallableStatement cs = con.prepareCall("{call \"cs Mixed.P\"(?)}");
    cs.setString("X", "hi");
    cs.registerOutParameter(1, Types.VARCHAR);
    cs.execute();
    assertEquals("hi!", cs.getString(1));
    cs = con.prepareCall("{CALL Cs_IncP(?)}");
    cs.setInt("x", 1);
    assertEquals(2, outInt(cs, 1));
    // Spaces are allowed inside the braces, around the dot and before the keyword. Names a and b
    // bind the two arguments, so 1 + 2 = 3.
    cs = con.prepareCall("{ ? = Call public . cs_addf(?, ?) }");
    cs.setInt("a", 1);
    cs.setInt("b", 2);
    assertEquals(3, outInt(cs, 1));
  }

  /** Commas inside quotes or parentheses do not split arguments; out values map past IN ones. */
  public void testArgumentsWithCommas() throws Exception
  {
    // cs_p3 gets three arguments, but only the two ? are parameters: index 1 is a and index 2 is
    // c. Here b becomes 'a,b2' (mod(5, 3) = 2), of length 4, so a = 1 + 4 = 5 and c = 2 * 4 = 8.
    CallableStatement cs = con.prepareCall("{call cs_p3(?, 'a,b' || mod(5, 3), ?)}");
    cs.setInt(1, 1);
    cs.setInt(2, 2);
    cs.registerOutParameter(1, Types.INTEGER);
    assertEquals(8, outInt(cs, 2));
    assertEquals(5, cs.getInt(1));
    assertEquals(8, cs.getInt("C"));
  }
}
