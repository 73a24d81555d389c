package com.mirozo.jdbc3;

import com.mirozo.Field;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Jdbc3ResultSet extends AbstractJdbc3ResultSet implements ResultSet {
	public Jdbc3ResultSet(Jdbc3Connection conn, Statement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor){
		super(conn, statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
	}
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return new Jdbc3ResultSetMetaData(rows,this.fields);
	}

	public Clob getClob(int columnIndex) throws SQLException
	{
		wasNullFlag = (this_row[columnIndex - 1] == null);
		if (wasNullFlag)
			return null;
		Clob clob=new Jdbc3Clob(connection, getInt(columnIndex));
		return clob;
	}

	public Blob getBlob(int columnIndex) throws SQLException
	{
		wasNullFlag = (this_row[columnIndex - 1] == null);
		if (wasNullFlag)
			return null;

		Blob blob=new Jdbc3Blob(connection, getInt(columnIndex));
		return blob;
	}


}
