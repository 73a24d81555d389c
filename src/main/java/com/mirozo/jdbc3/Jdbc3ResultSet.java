/*
 * Concrete result set that adds metadata, Clob and Blob reads to the abstract JDBC 3 layer.
 * getClob and getBlob report SQL NULL through wasNullFlag and otherwise return the per-row cached
 * object from getLargeObjectFromList. Repeated reads of one column on one row therefore share an
 * instance.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class Jdbc3ResultSet extends AbstractJdbc3ResultSet
  implements ResultSet
{
  public Jdbc3ResultSet(BaseStatement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
  {
    super(statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    // Builds a new metadata object on each call, over the current rows and fields.
    return new Jdbc3ResultSetMetaData(this.rows, this.fields,this.getIsOidAdded(),this);
  }

  public Clob getClob(int i) throws SQLException {
    // The version check runs before the null test, so below 40100 even a NULL Clob column throws
    // not-implemented. getBlob has no such check.
    if(((AbstractJdbc1Connection)this.connection).getDatabaseVersion() < 40100)
      throw Driver.notImplemented();
    this.wasNullFlag = (this.this_row[(i - 1)] == null);
    if (this.wasNullFlag) {
      return null;
    }
    return (Clob)getLargeObjectFromList(i, Types.CLOB);
  }

  public Blob getBlob(int i)
    throws SQLException
  {
    this.wasNullFlag = (this.this_row[(i - 1)] == null);
    if (this.wasNullFlag) {
      return null;
    }
    return (Blob)getLargeObjectFromList(i, Types.BLOB);
  }
}
