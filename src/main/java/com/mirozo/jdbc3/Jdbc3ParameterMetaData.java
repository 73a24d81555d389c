/*
 * Reports the Java class name for a statement parameter from the SQL type code stored in its
 * Parameter entry. Construction and parameter storage are left to the inherited ParameterMetaData.
 * Index numbers above getParameterCount are rejected, codes without a case map to
 * java.lang.Object, and the JDBC wrapper methods throw not-implemented.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.jdbc1.Parameter;
import com.mirozo.jdbc1.ParameterMetaData;
import com.mirozo.util.KSQLException;

import java.sql.SQLException;
import java.sql.Types;

public class Jdbc3ParameterMetaData extends ParameterMetaData
  implements java.sql.ParameterMetaData
{
  public Jdbc3ParameterMetaData(int paracount, AbstractJdbc1Statement stmt)
    throws SQLException
  {
    super(paracount, stmt);
  }

  public Jdbc3ParameterMetaData(int parcount, Parameter[] parameters)
    throws SQLException
  {
    super(parcount, parameters, null);
  }

  public Jdbc3ParameterMetaData(int parcount, Parameter[] parameters, AbstractJdbc1Statement stmt)
    throws SQLException
  {
    super(parcount, parameters, stmt);
  }

  public String getParameterClassName(int param) throws SQLException {
    // Only the upper bound is tested here; param is then turned into an array position by
    // getParIndex.
    if (param > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }

    switch (this.parameters[getParIndex(param)].parSQLType)
    {
    // TINYINT and SMALLINT report Integer, although the result set's getObject returns Byte and
    // Short for them.
    case Types.TINYINT:
    case Types.INTEGER:
    case Types.SMALLINT:
      return "java.lang.Integer";

    case Types.BIGINT:
      return "java.lang.Long";

    case Types.BIT:
    case Types.BOOLEAN:
      return "java.lang.Boolean";

    // FLOAT and DOUBLE report Double, NUMERIC and DECIMAL BigDecimal.
    case Types.FLOAT:
    case Types.DOUBLE:
      return "java.lang.Double";

    case Types.REAL:
      return "java.lang.Float";

    case Types.NUMERIC:
    case Types.DECIMAL:
      return "java.math.BigDecimal";

    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      return "java.lang.String";

    case Types.VARBINARY:
    case Types.BINARY:
    case Types.LONGVARBINARY:
      // Binary types report the source-style name byte[], not the Class.getName form.
      return "byte[]";

    case Types.DATE:
      return "java.sql.Date";

    case Types.TIME:
      return "java.sql.Time";

    case Types.TIMESTAMP:
      return "java.sql.Timestamp";

    case Types.CLOB:
      return "java.sql.Clob";

    case Types.BLOB:
      return "java.sql.Blob";

    case Types.ARRAY:
      return "java.sql.Array";

    case Types.REF:
      return "java.sql.Ref";

    case Types.DATALINK:
      return "java.net.URL";
    // Types.JAVA_OBJECT has no fixed class name to return.
    case Types.JAVA_OBJECT:
      return "underlying Java class";

    case Types.STRUCT:
      return "java.sql.Struct";
    }

    // Any code without a case, such as OTHER or NULL, falls through to java.lang.Object.
    return "java.lang.Object";
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
