/*
 * Exercises the JDBC ParameterMetaData that the driver reports for stored-procedure calls and for
 * INSERT, UPDATE and SELECT statements, across a wide set of built-in, geometric, network and
 * interval types. The create tests build three procedures and four tables through plain
 * Statements, and the drop tests remove them again. The metadata tests prepare statements over
 * those objects, print each parameter's class name, java.sql.Types code (turned into text by
 * ConnectionEntry.intToSQLTypes) and server type name, and assert parameter counts. Test methods
 * share no state but the database itself, so the metadata tests expect the procedures and tables
 * from the create tests to already exist. Each test borrows its own connection in setUp and
 * returns it in tearDown.
 */
package test.TestCase;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import test.ConnectionEntry;

/**
 * JUnit 3 test case: each public void method whose name starts with test runs separately, with
 * setUp before it and tearDown after it. Assertion failures are Errors, not Exceptions, so they
 * pass straight through the catch (Exception) blocks below and reach the runner with their own
 * message.
 */
public class ParameterMetaDataTest extends TestCase {
    /**
     * Connection for the running test; setUp replaces it before every test method, so statements
     * never carry over from one test to the next.
     */
    Connection db = null;

    public void setUp() {
        // Takes a connection from ConnectionEntry before each test; every test method calls db
        // directly without checking it for null.
        db = ConnectionEntry.getConnection();
    }

    public void tearDown() {
        // Hands the connection back after each test, whether the test passed, failed or threw.
        ConnectionEntry.releaseConnection(db);
    }

    /**
     * Drops the three procedures made by testCreateProcedureInArgument. Exceptions are only
     * printed, so the test still passes when the procedures are absent, but the first failing drop
     * skips the drops after it because all three share one try block.
     */
    public void testDropProcedureInAgument() {
        Statement   stmt = null;

        try {
            stmt = db.createStatement();
            String drop_1 = "drop procedure Procedure_1;";
            boolean success = stmt.execute(drop_1);
            // Statement.execute returns true only when the first result is a ResultSet; a DDL
            // statement yields no result set, so false is expected here and for every DDL call
            // below.
            assertEquals(success, false);

            drop_1 = "drop procedure Procedure_2;";
            success = stmt.execute(drop_1);
            assertEquals(success, false);

            drop_1 = "drop procedure Procedure_3;";
            success = stmt.execute(drop_1);
            assertEquals(success, false);
        }
        catch (Exception e) {
            System.out.println("in ParameterMetaDataTest class testDropProcedureInAgument Exception:" + e);
        }
        finally {
            try {
                // If createStatement threw, stmt is still null; the empty catch absorbs that
                // NullPointerException together with any error from close.
                stmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Creates three procedures whose parameters are all IN, split 30, 20 and 9 so the metadata
     * tests can call them with exactly that many markers. Each body only raises a notice. Unlike
     * the drop test, any exception here fails the test.
     */
    public void testCreateProcedureInArgument(){
        Statement   stmt = null;

        try {
            stmt = db.createStatement();
            // Thirty IN parameters, from boolean through tinterval; this declaration order fixes
            // the index that the metadata tests print beside each parameter name.
            String sql_1 = "create or replace procedure Procedure_1( " +
                           "b_boolean in boolean," +
                           "b_bytea in bytea," +
                           "c_char in char, " +
                           "n_name in name," +
                           "i_int2 in int2," +
                           "i_int4 in int4, " +
                           "i_int8 in int8," +
                           "i_int2vector in int2vector," +
                           "r_regproc in regproc, " +
                           "t_text in text," +
                           "o_oid in oid," +
                           "t_tid in tid, " +
                           "x_xid in xid," +
                           "c_cid in cid," +
                           "o_oidvector in oidvector, " +
                           "s_set in set," +
                           "c_clob in clob," +
                           "b_blob in blob, " +
                           "s_smgr in smgr," +
                           "p_point in point," +
                           "l_lseg in lseg, " +
                           "p_path in path," +
                           "b_box in box," +
                           "p_polygon in polygon, " +
                           "l_line in line," +
                           "f_float4 in float4," +
                           "f_float8 in float8, " +
                           "a_abstime in abstime," +
                           "r_reltime in reltime," +
                           "t_tinterval in tinterval " +
                           ") as declare  begin  RAISE NOTICE '测试输入参数类型..............'; end;";
            boolean success = stmt.execute(sql_1);
            assertEquals(success,false);

            // Twenty parameters; as its notice text says, the unknown and any types are left out,
            // so this is t_table_2's type list without u_unknown, with date placed after varchar
            // rather than first.
            sql_1 = "create or replace procedure Procedure_2(" +
                    "c_circle in circle," +
                    "m_macaddr in macaddr, " +
                    "i_inet in inet," +
                    "c_cidr in cidr," +
                    "a_aclitem in aclitem, " +
                    "b_bpchar in bpchar," +
                    "v_varchar in varchar(100)," +
                    "d_date in date, " +
                    "t_time in time," +
                    "t_timestamp in timestamp," +
                    "t_timestamptz in timestamptz, " +
                    "b_bit in bit," +
                    "v_varbit in varbit," +
                    "n_numeric in numeric, " +
                    "r_refcursor in refcursor," +
                    "r_regprocedur in regprocedure," +
                    "r_regoper in regoper, " +
                    "r_regoperator in regoperator," +
                    "r_regclass in regclass," +
                    "r_regtype in regtype) as declare  begin  RAISE NOTICE '测试输入参数类型..............(unknown 和 any 类型参数除外)'; end;";
            success = stmt.execute(sql_1);
            assertEquals(success,false);

            // Nine parameters: tinyint plus eight interval forms, from single fields up to year to
            // month and day to hour. Because each statement says create or replace, the test can
            // be rerun without dropping the procedures first.
            sql_1 = "create or replace procedure Procedure_3 (" +
                    "t_tinyint in tinyint," +
                    "i_interval_year in interval year, "+
                    "i_interval_month in interval month," +
                    "i_interval_day in interval day," +
                    "i_interval_hour in interval hour, "+
                    "i_interval_minute in interval minute," +
                    "i_interval_second in interval second, "+
                    "i_interval_year_to_month in interval year to month, " +
                    "i_interval_day_to_hour in interval day to hour " +
                    ") as declare  begin  RAISE NOTICE '测试输入参数类型..............'; end;";
            success = stmt.execute(sql_1);
            assertEquals(success,false);
        }
        catch (Exception e) {
            // fail raises an assertion error carrying the exception text; any create not yet
            // reached is skipped, while finally still closes the statement.
            fail("in ParameterMetaDataTest testCreateProcedureInArgument Exception:" + e +  "");
        }
        finally {
            try {
                stmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Looks up each procedure's parameter names through DatabaseMetaData, then prepares a call
     * with one marker per parameter and prints getParameterClassName for every index. Nothing here
     * is asserted, so only an exception fails the test.
     */
    public void testParameterClassName() {
        CallableStatement cstmt = null;
        String sql = null;
        // Names are stored from index 1 to match JDBC's 1-based parameter indexes, so slots 1 to
        // 30 are usable and slot 0 stays null. A lookup returning more than 30 rows would index
        // past the end and fail through the catch; slots left unfilled print as null.
        String[] argName_Procedure1 = new String[31];
        String[] argName_Procedure2 = new String[31];
        String[] argName_Procedure3 = new String[31];

        try {
            ResultSet  rs       = null;
            int        count    = 0;
            DatabaseMetaData DMD = db.getMetaData();
            // When DMD is null the lookup is skipped, the name arrays stay all null, and the
            // output shows null beside each index.
            if (DMD != null) {
                // The schema and procedure name are patterns and '%' matches every column name;
                // each returned row fills the next array slot, so the names follow the order in
                // which the driver returns rows.
                rs = DMD.getProcedureColumns(db.getCatalog(),"PUBLIC","PROCEDURE_1","%" );
                if (rs != null) {
                    count = 1;
                    // count starts at 1 and advances once per row, so after the loop it points one
                    // past the last filled slot.
                    while (rs.next()) {
                        argName_Procedure1[count]=rs.getString("COLUMN_NAME");
                        count ++;
                    }
                    rs.close();
                }

                rs = DMD.getProcedureColumns(db.getCatalog(),"PUBLIC","PROCEDURE_2","%" );
                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure2[count]=rs.getString("COLUMN_NAME");
                        count ++;
                    }
                    rs.close();
                }
                rs = DMD.getProcedureColumns(db.getCatalog(),"PUBLIC","PROCEDURE_3","%" );
                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure3[count]=rs.getString("COLUMN_NAME");
                        count ++;
                    }
                    rs.close();
                }
            }
            // Builds the JDBC call escape with 30 markers: each pass adds '?', then ',' except on
            // the last pass (i == 29), which appends ')}' instead, giving {call
            // Procedure_1(?,?,...,?)} to match Procedure_1's 30 parameters.
            sql = "{call Procedure_1(";
            for (int i = 0 ; i < 30 ; i++) {
                sql = sql + "?";
                if (i != 29)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            // Parameter metadata is read from the prepared call without binding any value or
            // executing it.
            ParameterMetaData PMD = cstmt.getParameterMetaData();
            // The reported count is printed next to the 30 markers that were prepared, not
            // asserted, unlike in the insert tests.
            System.out.println("存贮过程Procedure_1输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_1输入参数的完全类类型名称为：");
            for (int i = 1 ; i <=  30 ; i++) {
                // Index i pairs the i-th looked-up name with the i-th marker, which lines up only
                // if the lookup rows came back in declaration order.
                System.out.println("存贮过程Procedure_1第" + i + "个参数(" + argName_Procedure1[i] + ")类名称为：" + PMD.getParameterClassName(i));
            }
            System.out.println("\n\n\n");

            // Closed here before cstmt is reassigned, because the finally block closes only the
            // statement that cstmt holds last.
            cstmt.close();

            // Same loop with 20 passes, where i == 19 closes the call, matching Procedure_2's 20
            // parameters.
            sql = "{call Procedure_2(";
            for (int i = 0 ; i < 20 ; i++) {
                sql = sql + "?";
                if (i != 19)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_2输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_2输入参数的完全类类型名称为：");
            for( int i = 1 ; i <= 20 ; i++ ) {
                System.out.println("存贮过程Procedure_2第" + i + "个参数(" + argName_Procedure2[i] + ")类名称为：" + PMD.getParameterClassName(i));
            }
            System.out.println("\n\n\n");

            cstmt.close();

            // Nine passes, where i == 8 closes the call, giving {call
            // Procedure_3(?,?,?,?,?,?,?,?,?)}.
            sql = "{call Procedure_3(";
            for (int i = 0; i < 9; i++) {
                sql = sql + "?";
                if (i != 8)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_3输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_3输入参数的完全类类型名称为：");
            for( int i = 1 ; i <= 9 ; i++ ) {
                System.out.println("存贮过程Procedure_3第" + i + "个参数(" + argName_Procedure3[i] + ")类名称为：" + PMD.getParameterClassName(i));
            }
            System.out.println("\n\n\n");
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterClassName Exception:" + e);
        }
        finally {
            try {
                // Closing a statement that is already closed has no effect under JDBC; if the
                // first prepareCall failed, cstmt is null and the empty catch absorbs the
                // NullPointerException.
                cstmt.close();
                cstmt = null;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Same name lookup and call preparation as testParameterClassName, but each index prints
     * getParameterTypeName instead of the class name; again only an exception fails the test.
     */
    public void testParameterTypeName() {
        CallableStatement cstmt = null;
        String sql = null;
        String[] argName_Procedure1 = new String[31];
        String[] argName_Procedure2 = new String[31];
        String[] argName_Procedure3 = new String[31];

        try {
            ResultSet  rs       = null;
            int        count    = 0;
            DatabaseMetaData DMD = db.getMetaData();
            if (DMD != null) {
                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_1", "%");
                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure1[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }
                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_2", "%");

                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure2[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }

                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_3", "%");
                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure3[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }
            }

            sql = "{call Procedure_1(";
            for (int i = 0 ; i < 30 ; i++) {
                sql = sql + "?";
                if (i != 29)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            ParameterMetaData PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_1输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_1输入参数的SQL类型为：");
            for (int i = 1 ; i <=  30 ; i++) {
                // getParameterTypeName gives the database's own name for the type, rather than a
                // Java class or a java.sql.Types code.
                System.out.println("存贮过程Procedure_1第" + i + "个参数(" + argName_Procedure1[i] + ")的SQL类型为：" + PMD.getParameterTypeName(i));
            }
            System.out.println("\n\n\n");

            cstmt.close();

            sql = "{call Procedure_2(";
            for (int i = 0 ; i < 20 ; i++) {
                sql = sql + "?";
                if (i != 19)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_2输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_2输入参数的SQL类型为：");
            for (int i = 1 ; i <= 20 ; i++) {
                System.out.println("存贮过程Procedure_2第" + i + "个参数(" + argName_Procedure2[i] + ")的SQL类型为：" + PMD.getParameterTypeName(i));
            }
            System.out.println("\n\n\n");

            cstmt.close();

            sql = "{call Procedure_3(";
            for (int i = 0; i < 9; i++) {
                sql = sql + "?";
                if (i != 8)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_3输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_3输入参数的SQL类型为：");
            for (int i = 1 ; i <= 9 ; i++) {
                System.out.println("存贮过程Procedure_3第" + i + "个参数(" + argName_Procedure3[i] + ")的SQL类型为：" + PMD.getParameterTypeName(i));
            }

            System.out.println("\n\n\n");
        }

        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterTypeName Exception:" + e);
        }
        finally {
            try {
                cstmt.close();
                cstmt = null;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Same name lookup and call preparation as the two tests above, printing the java.sql.Types
     * code reported for each parameter.
     */
    public void testParameterType() {
        CallableStatement cstmt = null;
        String sql = null;
        String[] argName_Procedure1 = new String[31];
        String[] argName_Procedure2 = new String[31];
        String[] argName_Procedure3 = new String[31];

        try {
            ResultSet  rs       = null;
            int        count    = 0;
            DatabaseMetaData DMD = db.getMetaData();
            if (DMD != null) {
                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_1", "%");

                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure1[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }
                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_2", "%");

                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure2[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }
                rs = DMD.getProcedureColumns(db.getCatalog(), "PUBLIC", "PROCEDURE_3", "%");
                if (rs != null) {
                    count = 1;
                    while (rs.next()) {
                        argName_Procedure3[count] = rs.getString("COLUMN_NAME");
                        count++;
                    }
                    rs.close();
                }
            }
            sql = "{call Procedure_1(";
            for (int i = 0 ; i < 30 ; i++) {
                sql = sql + "?";
                if (i != 29)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            ParameterMetaData PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_1输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_1输入参数的java.sql.types类型为：");
            for( int i = 1 ; i <=  30 ; i++ ) {
                // getParameterType returns an int constant from java.sql.Types;
                // ConnectionEntry.intToSQLTypes turns it into text for the printout.
                System.out.println("存贮过程Procedure_1第" + i + "个参数(" + argName_Procedure1[i] + ")的java.sql.types类型为：" +
                                    ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)));
            }
            System.out.println("\n\n\n");

            cstmt.close();

            sql = "{call Procedure_2(";
            for (int i = 0 ; i < 20 ; i++) {
                sql = sql + "?";
                if (i != 19)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_2输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_2输入参数的java.sql.types类型为：");
            for (int i = 1 ; i <= 20 ; i++) {
                System.out.println("存贮过程Procedure_2第" + i + "个参数(" + argName_Procedure2[i] + ")的java.sql.types类型为：" +
                                    ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)));
            }
            System.out.println("\n\n\n");

            cstmt.close();

            sql = "{call Procedure_3(";
            for (int i = 0; i < 9; i++) {
                sql = sql + "?";
                if (i != 8)
                    sql = sql + ",";
                else
                    sql = sql + ")}";
            }
            cstmt = db.prepareCall(sql);

            PMD = cstmt.getParameterMetaData();
            System.out.println("存贮过程Procedure_3输入参数的个数为:" + PMD.getParameterCount());
            System.out.println("存贮过程Procedure_3输入参数的java.sql.types类型为：");
            for( int i = 1 ; i <= 9 ; i++ ) {
                System.out.println("存贮过程Procedure_3第" + i + "个参数(" + argName_Procedure3[i] + ")的java.sql.types类型为：" +
                                    ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)));
            }
            System.out.println("\n\n\n");
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterType Exception:" + e);
        }
        finally {
            try {
                cstmt.close();
                cstmt = null;
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Drops the four tables made by testCreateTable. Exceptions are only printed, so the test
     * passes when the tables are absent, but the first failing drop skips the ones after it.
     */
    public void testDropTable() {
        Statement   stmt = null;
        try {
            stmt = db.createStatement();

            String drop_1 = "drop table t_table_1";
            boolean success = stmt.execute(drop_1);
            assertEquals(success, false);

            drop_1 = "drop table t_table_2";
            success = stmt.execute(drop_1);
            assertEquals(success, false);

            drop_1 = "drop table t_table_3";
            success = stmt.execute(drop_1);
            assertEquals(success, false);

            drop_1 = "drop table t_parametermetadata";
            success = stmt.execute(drop_1);
            assertEquals(success, false);
        }
        catch (Exception e) {
            System.out.println("in ParameterMetaDataTest class testDropTable Exception:" + e);
        }
        finally {
            try {
                stmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Creates the tables whose parameter metadata the insert, update, select and
     * testgetParameterClassName tests inspect. There is no 'or replace' here, so running it while
     * the tables exist throws and fails the test; testDropTable clears them first.
     */
    public void testCreateTable() {
        Statement   stmt = null;

        try {
            stmt = db.createStatement();
            // t_table_1 repeats Procedure_1's 30 types in the same order, so the two sets of
            // printouts can be compared index by index.
            String sql_1 = "create table t_table_1( " +
                           "b_boolean boolean," +
                           "b_bytea bytea," +
                           "c_char char, " +
                           "n_name name," +
                           "i_int2 int2," +
                           "i_int4 int4, " +
                           "i_int8 int8," +
                           "i_int2vector int2vector," +
                           "r_regproc regproc, " +
                           "t_text text," +
                           "o_oid oid," +
                           "t_tid tid, " +
                           "x_xid xid," +
                           "c_cid cid," +
                           "o_oidvector oidvector, " +
                           "s_set set," +
                           "c_clob clob," +
                           "b_blob blob, " +
                           "s_smgr smgr," +
                           "p_point point," +
                           "l_lseg lseg, " +
                           "p_path path," +
                           "b_box box," +
                           "p_polygon polygon, " +
                           "l_line line," +
                           "f_float4 float4," +
                           "f_float8 float8, " +
                           "a_abstime abstime," +
                           "r_reltime reltime," +
                           "t_tinterval tinterval )";
            boolean success = stmt.execute(sql_1);
            assertEquals(success,false);

            // 21 columns: Procedure_2's 20 types plus u_unknown of type unknown, with date placed
            // first. The partial, update and select tests rely on u_unknown, d_date, c_circle and
            // m_macaddr existing.
            sql_1 = "create table t_table_2( " +
                    "d_date date," +
                    "u_unknown unknown," +
                    "c_circle circle," +
                    "m_macaddr macaddr, " +
                    "i_inet inet," +
                    "c_cidr cidr," +
                    "a_aclitem aclitem, " +
                    "b_bpchar bpchar," +
                    "v_varchar varchar(100), " +
                    "t_time time," +
                    "t_timestamp timestamp," +
                    "t_timestamptz timestamptz, " +
                    "b_bit bit," +
                    "v_varbit varbit," +
                    "n_numeric numeric, " +
                    "r_refcursor refcursor," +
                    "r_regprocedur regprocedure," +
                    "r_regoper regoper, " +
                    "r_regoperator regoperator," +
                    "r_regclass regclass," +
                    "r_regtype regtype)";
            success = stmt.execute(sql_1);
            assertEquals(success,false);

            // Repeats Procedure_3's nine types in the same order.
            sql_1 = "create table t_table_3 (" +
                    "t_tinyint tinyint," +
                    "i_interval_year interval year, "+
                    "i_interval_month interval month," +
                    "i_interval_day interval day," +
                    "i_interval_hour interval hour, "+
                    "i_interval_minute interval minute," +
                    "i_interval_second interval second, "+
                    "i_interval_year_to_month interval year to month, " +
                    "i_interval_day_to_hour interval day to hour " +
                    ")";
            success = stmt.execute(sql_1);
            assertEquals(success,false);

            // Sixteen columns, in the order that testgetParameterClassName names them and binds
            // values. i_integer is NOT NULL, and n_numric and d_demical carry precision and scale,
            // values that the later printout of isNullable, getPrecision and getScale can show.
            sql_1 = "create table t_parametermetadata (i_integer integer NOT NULL," +
                    "f_float float," +
                    "d_double double, " +
                    "c_char char(50)," +
                    "v_varchar varchar(250)," +
                    "d_date date," +
                    "t_time time," +
                    "t_timestamp timestamp," +
                    "b_boolean boolean," +
                    "b_bytea bytea," +
                    "s_smallint smallint," +
                    "b_bigint bigint," +
                    "t_tinyint tinyint," +
                    "r_real real," +
                    "n_numric NUMERIC(20,3)," +
                    "d_demical DECIMAL(10,3))";
            success = stmt.execute(sql_1);
            assertEquals(success,false);}
        catch (Exception e) {
            fail("in ParameterMetaDataTest testCreateTable Exception:" + e);
        }
        finally {
            try {
                stmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Prepares a full-row INSERT for each of the three tables, asserts that the parameter count
     * equals the column count (30, 21, 9), then prints class name, type code and type name for
     * every parameter.
     */
    public void testParameterMetaDataOfInsert() {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            // Appends '?,' once per column and then cuts the last character, so for t_table_3's 9
            // columns the text becomes insert into t_table_3 values (?,?,?,?,?,?,?,?,?).
            sql = "insert into t_table_1 values (";
            for (int i = 0; i < 30; i++) {
                sql = sql + "?,";
            }
            sql = sql.substring(0, sql.length() - 1);
            sql = sql + ")";
            pstmt = db.prepareStatement(sql);

            ParameterMetaData PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            int parameterCount = PMD.getParameterCount();
            // The count equals the number of markers, so changing a table's columns in
            // testCreateTable means changing both this loop bound and this assertion.
            assertTrue(parameterCount == 30);

            System.out.println("表t_table_1在PreparedStatement(Insert into t_table_1 values ...)的ParameterMetaData数据为：");
            // Bounded by the reported count rather than a literal, so only indexes that the
            // metadata claims to have are read.
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            // Closed before pstmt is reassigned; the finally block closes only the last statement.
            pstmt.close();

            sql = "insert into t_table_2 values (";
            // 21 markers, one for each t_table_2 column, u_unknown included.
            for (int i = 0; i < 21; i++) {
                sql = sql + "?,";
            }
            sql = sql.substring(0, sql.length() - 1);
            sql = sql + ")";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 21);

            System.out.println("表t_table_2在PreparedStatement(Insert into t_table_2 values ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                        ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                        ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            sql = "insert into t_table_3 values (";
            for (int i = 0; i < 9; i++) {
                sql = sql + "?,";
            }
            sql = sql.substring(0, sql.length() - 1);
            sql = sql + ")";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 9);

            System.out.println("表t_table_3在PreparedStatement(Insert into t_table_3 values ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                        ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                        ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterMetaDataOfInsert Exception:" + e);
        }
        finally {
            try {
                pstmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * With an explicit column list, the markers follow the named columns rather than table order,
     * so the counts 3, 4 and 2 come from the list lengths. t_table_2's list includes u_unknown, so
     * that printout covers the unknown type.
     */
    public void testParameterMetaDataOfInsertPartial() {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            sql = "insert into t_table_1(b_boolean,b_bytea,c_char) values(?,?,?)";
            pstmt = db.prepareStatement(sql);

            ParameterMetaData PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            int parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 3);

            System.out.println("表t_table_1在PreparedStatement(Insert into t_table_1(X,X,X) values ...)的ParameterMetaData数据为：");
            for( int i = 1 ; i <= parameterCount ; i++ ) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                   ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                   ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Four markers for d_date, u_unknown, c_circle and m_macaddr, in that order.
            sql = "insert into t_table_2(d_date,u_unknown,c_circle,m_macaddr) values(?,?,?,?)";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 4);

            System.out.println("表t_table_2在PreparedStatement(Insert into t_table_2(X,X,X) values ...)的ParameterMetaData数据为：");
            for( int i = 1 ; i <= parameterCount ; i++ ) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                   ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                   ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Two markers, for t_tinyint and i_interval_year.
            sql = "insert into  t_table_3  (t_tinyint,i_interval_year) values (?,?)";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 2);

            System.out.println("表t_table_3在PreparedStatement(Insert into t_table_3(X,X,X) values ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                        ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                        ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterMetaDataOfInsertPartial Exception:" + e);
        }
        finally {
            try {
                pstmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Markers in both SET and WHERE count, in text order: for t_table_1, three SET markers plus
     * one WHERE marker give 4, and the WHERE marker compares with c_char, like the third.
     */
    public void testParameterMetaDataOfUpdatePartial() {
        PreparedStatement pstmt = null;
               String sql = null;
        try {
            sql = "update t_table_1 set b_boolean = ?,b_bytea = ?,c_char = ? where c_char = ?";
            pstmt = db.prepareStatement(sql);

            ParameterMetaData PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            int parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 4);

            System.out.println("表t_table_1在PreparedStatement(update t_table_1 set ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Five markers: four in SET and one in WHERE, so indexes 2 and 5 both relate to
            // u_unknown.
            sql = "update t_table_2 set d_date = ?,u_unknown = ?,c_circle = ?,m_macaddr=? where u_unknown = ?";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 5);

            System.out.println("表t_table_2在PreparedStatement(update t_table_2 set ....)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                        ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                        ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Three markers, where indexes 1 and 3 both relate to t_tinyint.
            sql = "update t_table_3  set t_tinyint = ?,i_interval_year = ? where t_tinyint = ?";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 3);

            System.out.println("表t_table_3在PreparedStatement(update t_table_3 set ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterMetaDataOfUpdatePartial Exception:" + e);
        }
        finally {
            try {
                pstmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * In a SELECT * the markers come only from the WHERE clause; a column compared twice still
     * yields two parameters, so c_char here gives indexes 2 and 3.
     */
    public void testParameterMetaDataOfSelectPartial() {
        PreparedStatement pstmt = null;
        String sql = null;
        try {
            sql = "select * from t_table_1 where b_boolean = ? and c_char =?  and c_char = ?";
            pstmt = db.prepareStatement(sql);
            ParameterMetaData PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            int parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 3);

            System.out.println("表t_table_1在PreparedStatement(select from t_table_1 where ...)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Five markers, with u_unknown compared at indexes 2 and 5.
            sql = "select * from t_table_2 where d_date = ? and u_unknown = ? and c_circle = ? and m_macaddr=? and u_unknown = ?";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 5);

            System.out.println("表t_table_2在PreparedStatement(select * from t_table_2 where ....)的ParameterMetaData数据为：");
            for (int i = 1; i <= parameterCount; i++) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();

            // Three markers, where indexes 1 and 3 both compare with t_tinyint.
            sql = "select * from t_table_3  where  t_tinyint = ? and i_interval_year = ? and t_tinyint = ?";
            pstmt = db.prepareStatement(sql);
            PMD = pstmt.getParameterMetaData();
            assertNotNull(PMD);
            parameterCount = PMD.getParameterCount();
            assertTrue(parameterCount == 3);

            System.out.println("表t_table_3在PreparedStatement(select * from t_table_3  where ...)的ParameterMetaData数据为：");
            for( int i = 1 ; i <= parameterCount ; i++ ) {
                System.out.println("第" + i + "个参数的信息为：要求的类全名为：" + PMD.getParameterClassName(i) +
                                    ",java.sql.Types类型为：" + ConnectionEntry.intToSQLTypes(PMD.getParameterType(i)) +
                                    ",KingBase数据库数据类型:" + PMD.getParameterTypeName(i));
            }
            pstmt.close();
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testParameterMetaDataOfSelectPartial Exception:" + e);
        }
        finally {
            try {
                pstmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Prepares a 16-column insert into t_parametermetadata, binds one Java object per column with
     * setObject, then checks the class name, java.sql.Types code and type name at each index
     * against fixed expectations. It asserts the count is 16 before printing precision, scale,
     * nullability, mode and sign.
     */
    public void testgetParameterClassName(){
        PreparedStatement  pstmt   = null;

        try {
            pstmt = db.prepareStatement("insert into t_parametermetadata(i_integer,f_float,d_double,c_char,v_varchar,d_date,"+
                                        "t_time,t_timestamp,b_boolean,b_bytea,s_smallint,b_bigint,t_tinyint,r_real,n_numric,d_demical)" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Metadata is taken before any value is bound, and the assertions below read this same
            // object after the setObject calls.
            ParameterMetaData PMD = pstmt.getParameterMetaData();

            // Each argN has the Java class expected for column N, so for example
            // arg1.getClass().getName() gives java.lang.Integer as the expectation for i_integer.
            Integer   arg1       = new Integer(20);
            Double    arg2       = new Double(12.3);
            Double    arg3       = new Double(23.4);
            String    arg4       = new String("char value");
            String    arg5       = new String("varchar value");
            Calendar  cal        = Calendar.getInstance();
            Date      arg6       = new Date(cal.getTime().getTime());
            Time      arg7       = new Time(cal.getTime().getTime());
            Timestamp arg8       = new Timestamp(cal.getTime().getTime());
            Boolean   arg9       = new Boolean(false);
            // getBytes uses the platform default charset; only the array's class matters to the
            // assertions.
            byte[]    arg10      = new String("byte").getBytes();
            Integer   arg11      = new Integer(20);
            Long      arg12      = new Long(21);
            // A primitive byte has no class of its own, so it is boxed into a Byte when it is
            // bound below.
            byte      arg13      = 12;
            Float     arg14      = new Float(12.3);
            BigDecimal arg15     = new BigDecimal(12.3);
            BigDecimal arg16     = new BigDecimal(12.3);

            pstmt.setObject(1, arg1);
            pstmt.setObject(2, arg2);
            pstmt.setObject(3, arg3);
            pstmt.setObject(4, arg4);
            pstmt.setObject(5, arg5);
            pstmt.setObject(6, arg6);
            pstmt.setObject(7, arg7);
            pstmt.setObject(8, arg8);
            pstmt.setObject(9, arg9);
            pstmt.setObject(10, arg10);
            pstmt.setObject(11, arg11);
            pstmt.setObject(12, arg12);
            pstmt.setObject(13, new Byte(arg13));
            pstmt.setObject(14, arg14);
            pstmt.setObject(15, arg15);
            pstmt.setObject(16, arg16);

            // Expected names come from each argument's runtime class: Integer, Double, Double,
            // String, String, java.sql.Date, Time, Timestamp and Boolean for indexes 1 to 9.
            assertEquals(arg1.getClass().getName(),       PMD.getParameterClassName(1));
            assertEquals(arg2.getClass().getName(),       PMD.getParameterClassName(2));
            assertEquals(arg3.getClass().getName(),       PMD.getParameterClassName(3));
            assertEquals(arg4.getClass().getName(),       PMD.getParameterClassName(4));
            assertEquals(arg5.getClass().getName(),       PMD.getParameterClassName(5));
            assertEquals(arg6.getClass().getName(),       PMD.getParameterClassName(6));
            assertEquals(arg7.getClass().getName(),       PMD.getParameterClassName(7));
            assertEquals(arg8.getClass().getName(),       PMD.getParameterClassName(8));
            assertEquals(arg9.getClass().getName(),       PMD.getParameterClassName(9));
            assertEquals("byte[]",                        PMD.getParameterClassName(10));    //不使用arg10 => "[B"
            assertEquals(arg11.getClass().getName(),      PMD.getParameterClassName(11));
            assertEquals(arg12.getClass().getName(),      PMD.getParameterClassName(12));
            assertEquals("java.lang.Integer",             PMD.getParameterClassName(13));    //byte参数期望返回java.lang.Integer类型,不使用arg13.getClass().getName()
            assertEquals(arg14.getClass().getName(),      PMD.getParameterClassName(14));
            assertEquals(arg15.getClass().getName(),      PMD.getParameterClassName(15));
            assertEquals(arg16.getClass().getName(),      PMD.getParameterClassName(16));

            // Type codes are checked at 14 of the 16 indexes; index 2 (f_float) and index 10
            // (b_bytea) get only a class-name assertion, with no code or type-name check.
            assertEquals(Types.INTEGER,           PMD.getParameterType(1));
            assertEquals(Types.DOUBLE,            PMD.getParameterType(3));
            assertEquals(Types.CHAR,              PMD.getParameterType(4));
            assertEquals(Types.VARCHAR,           PMD.getParameterType(5));
            assertEquals(Types.DATE,              PMD.getParameterType(6));
            assertEquals(Types.TIME,              PMD.getParameterType(7));
            assertEquals(Types.TIMESTAMP,         PMD.getParameterType(8));
            assertEquals(Types.BOOLEAN,           PMD.getParameterType(9));
            assertEquals(Types.SMALLINT,          PMD.getParameterType(11));
            assertEquals(Types.BIGINT,            PMD.getParameterType(12));
            assertEquals(Types.TINYINT,           PMD.getParameterType(13));
            assertEquals(Types.REAL,              PMD.getParameterType(14));
            assertEquals(Types.NUMERIC,           PMD.getParameterType(15));
            assertEquals(Types.NUMERIC,           PMD.getParameterType(16));

            // Type names follow the driver's spelling: i_integer, declared as integer, is expected
            // as INT, and both NUMERIC(20,3) and DECIMAL(10,3) are expected as NUMERIC.
            assertEquals("INT",  PMD.getParameterTypeName(1));
            assertEquals("DOUBLE",        PMD.getParameterTypeName(3));
            assertEquals("CHAR",          PMD.getParameterTypeName(4));
            assertEquals("VARCHAR",       PMD.getParameterTypeName(5));
            assertEquals("DATE",          PMD.getParameterTypeName(6));
            assertEquals("TIME",          PMD.getParameterTypeName(7));
            assertEquals("TIMESTAMP",     PMD.getParameterTypeName(8));
            assertEquals("BOOLEAN",       PMD.getParameterTypeName(9));
            assertEquals("SMALLINT",      PMD.getParameterTypeName(11));
            assertEquals("BIGINT",        PMD.getParameterTypeName(12));
            assertEquals("TINYINT",       PMD.getParameterTypeName(13));
            assertEquals("REAL",          PMD.getParameterTypeName(14));

            assertEquals("NUMERIC",             PMD.getParameterTypeName(15));
            assertEquals("NUMERIC",             PMD.getParameterTypeName(16));
            int count = PMD.getParameterCount();
            // The count is checked after the per-index assertions and also bounds the print loop
            // below.
            assertEquals(16,count);

          // Prints values that are reported but not asserted at each index: precision and scale,
          // nullability and mode passed through the two helpers below, and whether the type is
          // signed.
          for(int i = 1 ;i <= count;i ++){
            System.out.println("\n");
            System.out.print("第" + i + "个参数：" + PMD.getParameterTypeName(i));
            System.out.print("精度：" + PMD.getPrecision(i));
            System.out.print("标度：" + PMD.getScale(i));
            // isNullable and getParameterMode return int codes; the helpers turn them into the
            // names of the ParameterMetaData constants.
            System.out.print("是否为null：" + isNullable(PMD.isNullable(i)));
            System.out.print("in,out：" + toInOut(PMD.getParameterMode(i)));
            System.out.print("是否是符号数：" + PMD.isSigned(i));
          }
        }
        catch (Exception e) {
            fail("in ParameterMetaDataTest testgetParameterClassName Exception:" + e);
        }
        finally {
            try {
                pstmt.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Maps an isNullable code to the name of the matching ParameterMetaData constant for printing;
     * any value outside the three nullability constants prints Not define.
     */
    public String isNullable(int val){
        if(val == ParameterMetaData.parameterNoNulls)
            return "parameterNoNulls";
        else if(val == ParameterMetaData.parameterNullable)
            return  "parameterNullable";
        else if(val == ParameterMetaData.parameterNullableUnknown)
            return  "parameterNullableUnknown";
       else
            return  "Not define";
    }

    /**
     * Maps a getParameterMode code to its constant name; any value other than the in, out and
     * inout constants, parameterModeUnknown included, prints Not define.
     */
    public String toInOut(int val){
       if(val == ParameterMetaData.parameterModeIn)
           return  "parameterModeIn";
       else if(val ==ParameterMetaData.parameterModeOut)
          return  "parameterModeOut";
       else if(val ==ParameterMetaData.parameterModeInOut)
          return  "parameterModeInOut";
       else
           return  "Not define";
    }

    /**
     * Runs the test case.
     */
    public static void main(String args[]) {
        // Runs every test method of the class in the JUnit text runner, which prints the results
        // to the console.
        TestRunner.run(ParameterMetaDataTest.class);
    }
}
