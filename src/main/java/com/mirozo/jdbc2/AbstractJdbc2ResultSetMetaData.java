/*
 * Maps each column's JDBC type code to the Java class name reported for its values, on top of the
 * metadata behaviour inherited from the JDBC 1 class. The constructor passes its rows, fields,
 * added-oid flag and result set unchanged to that superclass, and getColumnClassName reads the
 * column's field from it.
 */
package com.mirozo.jdbc2;

import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1ResultSetMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractJdbc2ResultSetMetaData
extends AbstractJdbc1ResultSetMetaData
{

  public AbstractJdbc2ResultSetMetaData(Vector rows, Field[] fields,boolean isOidAdded, ResultSet rs)
  {
    super(rows,fields,isOidAdded, rs);
  }

  /**
   * JDBCP2只能从TYPES中获取classname
   */
  public String getColumnClassName(int column) throws SQLException
  {
    // The column index is checked before the field is looked up.
    checkIndex(column);
    Field field = getField(column);
    switch(field.getSQLType())
    {
        case Types.BIT:
        case Types.BOOLEAN:
          return "java.lang.Boolean";

        // TINYINT and SMALLINT also report Integer, not Byte or Short.
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
          return "java.lang.Integer";

        case Types.BIGINT:
          return "java.lang.Long";

        case Types.REAL:
          return "java.lang.Float";

        case Types.DOUBLE:
          return "java.lang.Double";

        // Only NUMERIC is listed; DECIMAL falls to the default branch.
        case Types.NUMERIC:
          return "java.math.BigDecimal";

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
          return "java.lang.String";

        case Types.DATE:
          return "java.sql.Date";

        case Types.TIME:
          return "java.sql.Time";

        case Types.TIMESTAMP:
          return "java.sql.Timestamp";

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          return "byte[]";

        case Types.CLOB:
          return "java.sql.Clob";

        case Types.BLOB:
          return "java.sql.Blob";

        case Types.ARRAY:
          return "java.sql.Array";

        case Types.STRUCT:
          return "java.sql.Struct";

        case Types.REF:
          return "java.sql.Ref";

        case Types.JAVA_OBJECT:
          return "underlying Java class";

        case Types.DATALINK:
          return "java.net.URL";

        default:
          // Codes not listed above fall back on the backend type name: "unknown" in any case, such
          // as "UNKNOWN", gives String, and any other name gives Object.
          String type = field.getPGType();

          // if the backend doesn't know the type display it as a string
          if ("unknown".equalsIgnoreCase(type))
          {
            return "java.lang.String";
          }

          return "java.lang.Object";
    }

  }

}
