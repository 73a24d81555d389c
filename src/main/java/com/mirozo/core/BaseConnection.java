package com.mirozo.core;

import com.mirozo.KBConnection;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What the driver's internals need of a connection.
 */
public interface BaseConnection extends KBConnection, Connection
{
  BaseStatement createBaseStatement() throws SQLException;

  /**
   * A prepared statement for the driver's own queries: not kept in the connection's list, not
   * prepared on the server, and with no parameter metadata loaded.
   */
  PreparedStatement prepareBaseStatement(String sql) throws SQLException;

  /** Keeps a Blob while it is open, to be closed at the next commit or rollback, or at close. */
  void produceLargeObject(Blob blob);

  void produceLargeObject(Clob clob);

  /** A value of a type the driver does not map, from its text. */
  Object getObject(String type, String value) throws SQLException;

  PGStream getPGStream();

  /** The name of a type in the server's catalog. */
  String getPGType(int oid) throws SQLException;

  ResultSet execSQL(String sql) throws SQLException;
}
