/*
 * Adds JDBC 3 write and truncate operations to a blob whose data lives in the inherited large
 * object lo. Every write checks state first, then seeks, then writes.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBConnection;
import com.mirozo.jdbc2.AbstractJdbc2Blob;

import java.io.OutputStream;
import java.sql.SQLException;

public abstract class AbstractJdbc3Blob extends AbstractJdbc2Blob
{
	public AbstractJdbc3Blob(KBConnection conn, int oid) throws SQLException
	{
		super(conn, oid);
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		checkState();
		// JDBC positions start at 1, so pos 1 seeks to offset 0.
		lo.seek((int) pos - 1);
		return lo.write(bytes);
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
	{
		checkState();
		byte[] data = new byte[len];
		// Only the slice from offset to offset+len is copied, so exactly len bytes are written.
		System.arraycopy(bytes, offset, data, 0, len);
		lo.seek((int) pos - 1);
		return lo.write(data);
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		checkState();
		lo.seek((int) pos - 1);
		return lo.getOutputStream();
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		// This only shrinks the blob. With a length of 10, len 20 returns with nothing changed,
		// and len 4 cuts it to 4.
		if(length() <= len)
		{
			return;
		}
		lo.truncate(len);
	}
}
