/*
 * Prepared statement that remembers its SQL text so the connection can hand back an existing
 * instance for an identical request. Its factories produce Jdbc3ResultSet and
 * Jdbc3RefCursorResultSet bound to itself.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBRefCursorResultSet;
import com.mirozo.core.BaseResultSet;
import com.mirozo.core.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class Jdbc3PreparedStatement extends AbstractJdbc3Statement
  implements PreparedStatement
{
  public Jdbc3PreparedStatement(Jdbc3Connection connection, String sql)
    throws SQLException
  {
    super(connection, sql);
	// Null or empty SQL is not stored, so isSameSQLStatement never matches such a statement.
	if (sql != null && sql.length() > 0) {
        preparedStatementSQL = sql;
    }
  }

  public BaseResultSet createResultSet(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
    throws SQLException
  {
    return new Jdbc3ResultSet(this, fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  public KBRefCursorResultSet createRefCursorResultSet(String cursorName) throws SQLException {
    return new Jdbc3RefCursorResultSet(this, cursorName);
  }
  
  /**
   * Stays null for null or empty SQL; read by isSameSQLStatement and getPreparedSQL.
   */
  private String preparedStatementSQL = null;
    
  /**
   * A match needs exact string equality, so case and spacing matter: "select 1" does not match
   * "SELECT 1". Type, concurrency and holdability must then equal what this statement's getters
   * return at the time of the call.
   */
  public boolean isSameSQLStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    if (sql == null || !(sql.equals(preparedStatementSQL)))
    {
        return false;
    }
    
	if(resultSetType != this.getResultSetType() ||
       resultSetConcurrency != this.getResultSetConcurrency() ||
       resultSetHoldability != this.getResultSetHoldability())
	{
       return false;
    }

      return true;
  }

  public String getPreparedSQL()
  {
    return preparedStatementSQL;
  }
}
