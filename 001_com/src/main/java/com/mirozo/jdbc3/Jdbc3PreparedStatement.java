package com.mirozo.jdbc3;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Jdbc3PreparedStatement extends AbstractJdbc3Statement implements PreparedStatement {
	public Jdbc3PreparedStatement(Jdbc3Connection connection, String sql) throws SQLException
	{
		super(connection, sql);
	}
}
