package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.jdbc1.Parameter;
import com.mirozo.jdbc1.ParameterMetaData;
import com.mirozo.util.KSQLException;

import java.sql.SQLException;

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

  /**
   * Returns the Java class name for a parameter's JDBC type code. Indexes above the parameter
   * count are rejected, and unmapped types report java.lang.Object.
   */
  public String getParameterClassName(int param) throws SQLException {
    if (param > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }

    switch (this.parameters[getParIndex(param)].parSQLType)
    {
    // TINYINT, INTEGER and SMALLINT all report Integer.
    case -6:
    case 4:
    case 5:
      return "java.lang.Integer";

    case -5:
      return "java.lang.Long";

    case -7:
    case 16:
      return "java.lang.Boolean";

    // FLOAT and DOUBLE report Double, NUMERIC and DECIMAL BigDecimal.
    case 6:
    case 8:
      return "java.lang.Double";

    case 7:
      return "java.lang.Float";

    case 2:
    case 3:
      return "java.math.BigDecimal";

    case -1:
    case 1:
    case 12:
      return "java.lang.String";

    case -3:
    case -2:
    case -4:
      return "byte[]";

    case 91:
      return "java.sql.Date";

    case 92:
      return "java.sql.Time";

    case 93:
      return "java.sql.Timestamp";

    case 2005:
      return "java.sql.Clob";

    case 2004:
      return "java.sql.Blob";

    case 2003:
      return "java.sql.Array";

    case 2006:
      return "java.sql.Ref";

    case 70:
      return "java.net.URL";
    // 2000 is Types.JAVA_OBJECT, so there is no fixed class name to return.
    case 2000:
      return "underlying Java class";

    case 2002:
      return "java.sql.Struct";
    }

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
