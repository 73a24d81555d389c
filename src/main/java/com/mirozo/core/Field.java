package com.mirozo.core;

import com.mirozo.util.KBTypeInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * One column of a result: its name, the oid of its type, the type's length and modifier.
 */
public class Field
{
  private final BaseConnection conn;
  private final String name;
  private final int oid;
  private final int length;
  private final int mod;

  public Field(BaseConnection conn, String name, int oid, int length, int mod)
  {
    this.conn = conn;
    this.name = name;
    this.oid = oid;
    this.length = length;
    this.mod = mod;
  }

  public Field(BaseConnection conn, String name, int oid, int length)
  {
    this(conn, name, oid, length, 0);
  }

  public String getName()
  {
    return name;
  }

  public int getOID()
  {
    return oid;
  }

  public int getMod()
  {
    return mod;
  }

  public int getLength()
  {
    return length;
  }

  public int getSQLType()
  {
    int type = KBTypeInfo.getSQLDataType(oid);
    return type == Integer.MAX_VALUE ? Types.OTHER : type;
  }

  /** The type's name in the server's catalog. */
  public String getPGType() throws SQLException
  {
    return conn.getPGType(oid);
  }

  public Field clone()
  {
    return new Field(conn, name, oid, length, mod);
  }
}
