/*
 * Clob over the large object with the given oid on a connection; all of its behaviour comes from
 * AbstractJdbc3Clob.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBConnection;

import java.sql.Clob;
import java.sql.SQLException;

public class Jdbc3Clob extends AbstractJdbc3Clob implements Clob
{
  public Jdbc3Clob(KBConnection conn, int oid) throws SQLException
  {
    super(conn, oid);
  }
}
