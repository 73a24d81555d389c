package com.mirozo.jdbc3;

import com.mirozo.util.KSQLException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

public class Jdbc3Connection extends AbstractJdbc3Connection implements Connection
{

	public Statement createStatement (int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return createStatement(resultSetType, resultSetConcurrency, holdAbility);
	}

	public Statement createStatement (int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);

		Jdbc3Statement s =  new Jdbc3Statement(this);
		s.setResultSetType (resultSetType);
		s.setResultSetConcurrency (resultSetConcurrency);
		s.setResultSetHoldability (resultSetHoldability);
		int temp=allocId();

		s.setCursorName(new StringBuffer().append("KingbaseJdbc").append(temp).toString());
		s.curid=temp;
		stmts.add (s);
		return s;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{

		checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);
		Jdbc3PreparedStatement s =  new Jdbc3PreparedStatement (this, sql);
		// Only plain DML/query statements are prepared on the server
		StringTokenizer strToken = new StringTokenizer(sql);
		String str=strToken.nextToken();
		if(str.equalsIgnoreCase("insert") ||
				str.equalsIgnoreCase("delete") ||
				str.equalsIgnoreCase("update") ||
				str.equalsIgnoreCase("select"))
				{
			s.setUseServerPrepare(true);
				}else
				{
					s.setUseServerPrepare(false);
				}
		s.setResultSetType (resultSetType);
		s.setResultSetConcurrency (resultSetConcurrency);
		s.setResultSetHoldability (resultSetHoldability);
		int temp=allocId();
		s.setCursorName(new StringBuffer().append("KingbaseJdbc").append(temp).toString());
		s.curid=temp;
		stmts.add (s);
		return s;
	}

	public PreparedStatement prepareStatement (String sql, int resultSetType, int resultSetConcurrency)
	throws SQLException
	{
		return prepareStatement (sql, resultSetType, resultSetConcurrency,
				holdAbility);
	}

	public CallableStatement prepareCall (String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		checkConcurrencyAndHoldability(resultSetConcurrency, resultSetHoldability);

		Jdbc3CallableStatement s = new Jdbc3CallableStatement (this, sql);
		s.setResultSetType (resultSetType);
		s.setResultSetConcurrency (resultSetConcurrency);
		s.setResultSetHoldability(resultSetHoldability);
		int temp=allocId();

		s.setCursorName(new StringBuffer().append("KingbaseJdbc").append(temp).toString());
		s.curid=temp;
		stmts.add (s);
		return s;
	}

	public CallableStatement prepareCall (String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return prepareCall (sql, resultSetType, resultSetConcurrency, holdAbility);
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		if (metadata == null )
			metadata = new Jdbc3DatabaseMetaData(this);

		return metadata;
	}

	public ResultSet getResultSet(Statement statement, com.mirozo.Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException
	{
		return new Jdbc3ResultSet(this, statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
	}

	public ResultSet getResultSet(Statement statement, com.mirozo.Field[] fields, Vector tuples, String status, int updateCount) throws SQLException
	{
		return new Jdbc3ResultSet(this, statement, fields, tuples, status, updateCount, 0L, false);
	}

	private void checkConcurrencyAndHoldability(int concurrency,
			int holdability) throws SQLException
			{

		if (isClosed())
			throw new KSQLException ("kingbase.con.closed");

		if (concurrency == ResultSet.CONCUR_UPDATABLE && readOnly)
			throw new KSQLException ("kingbase.con.readOnly");

			}
}
