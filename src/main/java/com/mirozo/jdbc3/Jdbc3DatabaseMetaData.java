/*
 * Exposes database metadata for a Jdbc3Connection, handing the connection to the abstract
 * superclass and adding nothing else.
 */
package com.mirozo.jdbc3;

import java.sql.DatabaseMetaData;

public class Jdbc3DatabaseMetaData extends AbstractJdbc3DatabaseMetaData implements DatabaseMetaData
{

	public Jdbc3DatabaseMetaData(Jdbc3Connection conn) {
		super(conn);
	}
}
