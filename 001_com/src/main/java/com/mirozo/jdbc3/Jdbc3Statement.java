package com.mirozo.jdbc3;

import java.sql.Statement;

public class Jdbc3Statement extends AbstractJdbc3Statement implements Statement {
	public Jdbc3Statement (Jdbc3Connection c)
	{
		super (c);
	}
}
