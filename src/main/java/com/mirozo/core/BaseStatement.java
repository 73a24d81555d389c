package com.mirozo.core;

import com.mirozo.KBRefCursorResultSet;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * A statement that builds the result sets of its own class.
 */
public interface BaseStatement extends Statement
{
  BaseResultSet createResultSet(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException;

  KBRefCursorResultSet createRefCursorResultSet(String cursorName) throws SQLException;
}
