/*
 * Creates the JDBC 3 statement objects for a connection and supplies result sets and database
 * metadata. The three public statement factories build a new statement only after
 * checkConcurrencyAndHoldability passes. Each then applies type, concurrency and holdability,
 * allocates a cursor id that names the statement's cursor, and adds the statement to stmts. When
 * the save-prepare option is on, prepareStatement can instead return an already registered
 * prepared statement with identical SQL and settings. The base-statement methods skip checks,
 * naming and registration.
 */
package com.mirozo.jdbc3;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.util.KSQLException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Jdbc3Connection extends AbstractJdbc3Connection
  implements Connection
{
  public Statement createStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    // Delegates with the connection's own holdability field as the default.
    return createStatement(resultSetType, resultSetConcurrency, this.holdability);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);

    Jdbc3Statement s = new Jdbc3Statement(this);
    s.setResultSetType(resultSetType);
    s.setResultSetConcurrency(resultSetConcurrency);
    s.setResultSetHoldability(resultSetHoldability);
    // One allocated id serves as both the cursor name suffix and curid, so the two always agree.
    int cursorId = allocId();
    s.setCursorName("KingbaseJdbc" + cursorId);
    s.curid = cursorId;
	
	// Registration in stmts is what lets prepareStatement find the statement later.
	this.stmts.add(s);
    return s;
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    // With the save-prepare option on, the first registered Jdbc3PreparedStatement whose text and
    // three settings match is returned as is. The closed and read-only checks below run only when
    // no match is found, and a reused statement is not added again.
    if(this.getIsSavePrepareStatement() && this.stmts != null && this.stmts.size() > 0)
	{
      for (Iterator it = this.stmts.iterator(); it.hasNext(); ) 
	  {
        Object stmtObj = it.next();
		if(stmtObj instanceof Jdbc3PreparedStatement)
		{
      	  if(((Jdbc3PreparedStatement)stmtObj).isSameSQLStatement(sql,resultSetType,resultSetConcurrency,resultSetHoldability))
		  {
        	return (Jdbc3PreparedStatement)stmtObj;
      	  }
		}
      }
	}
    checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);

    Jdbc3PreparedStatement s = new Jdbc3PreparedStatement(this, sql);
    // Only the first whitespace-delimited token counts, compared without case. "select * from t"
    // or "UPDATE t set a=1" enable server-side prepare, while "with x as (...)" or "(select 1)" do
    // not. Empty or all-whitespace SQL makes nextToken throw NoSuchElementException.
    StringTokenizer strToken = new StringTokenizer(sql);
    String keyword = strToken.nextToken();
    if(keyword.equalsIgnoreCase("insert") ||
       keyword.equalsIgnoreCase("delete") ||
       keyword.equalsIgnoreCase("update") ||
       keyword.equalsIgnoreCase("select")) {
      s.setUseServerPrepare(true);
    } else {
      s.setUseServerPrepare(false);
    }

    s.setResultSetType(resultSetType);
    s.setResultSetConcurrency(resultSetConcurrency);
    s.setResultSetHoldability(resultSetHoldability);
    int cursorId = allocId();
    s.setCursorName("KingbaseJdbc" + cursorId);
    s.curid = cursorId;
    this.stmts.add(s);
	// Called right away with its result discarded, so any SQLException it raises comes out of
	// prepareStatement after the statement is already registered.
	s.getParameterMetaData();
    return s;
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareStatement(sql, resultSetType, resultSetConcurrency, this.holdability);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);

    Jdbc3CallableStatement s = new Jdbc3CallableStatement(this, sql);
    s.setResultSetType(resultSetType);
    s.setResultSetConcurrency(resultSetConcurrency);
    s.setResultSetHoldability(resultSetHoldability);
    int cursorId = allocId();
    s.setCursorName("KingbaseJdbc" + cursorId);
    s.curid = cursorId;

    this.stmts.add(s);
	// Makes the same eager parameter-metadata call as prepareStatement, but there is no reuse
	// lookup and no server-prepare choice here.
	s.getParameterMetaData();
    return s;
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
  {
    return prepareCall(sql, resultSetType, resultSetConcurrency, this.holdability);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    // Built on first request and kept in the metadata field, so later calls share one instance.
    if (this.metadata == null) {
      this.metadata = new Jdbc3DatabaseMetaData(this);
    }

    return this.metadata;
  }

  public ResultSet getResultSet(Statement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException
  {
    return new Jdbc3ResultSet((BaseStatement)statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  /**
   * Short form that fixes insertOID at 0 and binaryCursor at false.
   */
  public ResultSet getResultSet(Statement statement, Field[] fields, Vector tuples, String status, int updateCount) throws SQLException
  {
    return new Jdbc3ResultSet((BaseStatement)statement, fields, tuples, status, updateCount, 0L, false);
  }

  private void checkConcurrencyAndHoldability(int concurrency, int holdability) throws SQLException
  {
    // A closed connection is rejected first, before concurrency is looked at.
    if (isClosed()) {
      throw new KSQLException("kingbase.con.closed");
    }

    // A read-only connection refuses ResultSet.CONCUR_UPDATABLE.
    if ((concurrency == ResultSet.CONCUR_UPDATABLE) && (this.readOnly)) {
      throw new KSQLException("kingbase.con.readOnly");
    }
  }

  public String getKBType(int col)
    throws SQLException
  {
    return null;
  }

  public int getKBType(String colName) throws SQLException {
    return 0;
  }

  public BaseStatement createBaseStatement()
    throws SQLException
  {
    // Unlike createStatement, this applies no checks, settings, cursor name or stmts registration,
    // so the reuse lookup never sees the statement. prepareBaseStatement behaves the same way.
    return new Jdbc3Statement(this);
  }

  public PreparedStatement prepareBaseStatement(String sql) throws SQLException
  {
    return new Jdbc3PreparedStatement(this, sql);
  }
}
