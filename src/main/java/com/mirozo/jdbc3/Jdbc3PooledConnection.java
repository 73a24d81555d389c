/*
 * Wraps a physical connection and its auto-commit setting, delegating everything to
 * PooledConnectionImpl.
 */
package com.mirozo.jdbc3;

import com.mirozo.jdbc2.optional.PooledConnectionImpl;

public class Jdbc3PooledConnection extends PooledConnectionImpl
{
	Jdbc3PooledConnection(java.sql.Connection con, boolean autoCommit)
	{
		super(con, autoCommit);
	}
}
