/*
 * Adds JDBC 3 string and stream writers and truncation to a clob stored in the inherited large
 * object lo. Each writer checks state, then seeks to the bytes where character pos starts.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBConnection;
import com.mirozo.jdbc2.AbstractJdbc2Clob;
import com.mirozo.largeobject.ClobWriter;

import java.io.OutputStream;
import java.io.Writer;
import java.sql.SQLException;

public abstract class AbstractJdbc3Clob extends AbstractJdbc2Clob
{

	public AbstractJdbc3Clob(KBConnection conn, int oid) throws SQLException
	{
		super(conn, oid);
	}

	@Override
	public int setString(long pos, String str) throws SQLException
	{
		// The characters after the replaced ones are written again after str, whatever their
		// byte length, and the object ends where the text ends.
		String text = text();
		int start = byteOffset(text, pos);
		byte[] bytes = (str + text.substring(Math.min(text.length(), (int) pos - 1 + str.length()))).getBytes(conn.getEncoding());
		lo.seek(start);
		lo.write(bytes);
		lo.truncate(start + bytes.length);
		return str.length();
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException
	{
		// With "abcdef", offset 2 and len 3 this gives "cde", and 3 is returned.
		return setString(pos, str.substring(offset, offset + len));
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException
	{
		checkState();
		lo.seek(byteOffset(pos));
		return lo.getOutputStream();
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException
	{
		checkState();
		lo.seek(byteOffset(pos));
		// The writer gets the connection's encoding name, so characters are encoded the way the
		// connection expects.
		return new ClobWriter(lo, conn.getEncoding().name());
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		// Truncation never grows the clob. A len at or above the current length returns without
		// touching lo.
		String text = text();
		if(text.length() <= len)
		{
			return;
		}
		lo.truncate(byteOffset(text, len + 1));
	}
}
