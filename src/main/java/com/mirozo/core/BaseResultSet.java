package com.mirozo.core;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * A result set that QueryExecutor fills: the fields and rows of one result, its command status
 * and update count, and the result that follows it.
 */
public interface BaseResultSet extends ResultSet
{
  void reInit(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor);

  Field[] getFields();

  Vector getRows();

  /** Whether the result carries rows (a query) rather than a command's count. */
  boolean reallyResultSet();

  int getResultCount();

  String getStatusString();

  long getLastOID();

  BaseResultSet getNext();

  void append(BaseResultSet next);
}
