package com.mirozo;

import com.mirozo.fastpath.Fastpath;
import com.mirozo.largeobject.LargeObjectManager;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * The driver's own extensions of java.sql.Connection.
 */
public interface KBConnection
{
  LargeObjectManager getLargeObjectAPI() throws SQLException;

  Fastpath getFastpathAPI() throws SQLException;

  /** The character set of the connection's client encoding. */
  Charset getEncoding() throws SQLException;

  String getKBType(int oid) throws SQLException;

  int getKBType(String typeName) throws SQLException;
}
