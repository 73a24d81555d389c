package com.mirozo.jdbc1;

import com.mirozo.Driver;
import com.mirozo.core.Field;
import com.mirozo.util.KBTypeInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The catalog look-ups of the driver's DatabaseMetaData (columns, procedure columns, type
 * information) as result sets built from the server's catalog and KBTypeInfo, and the answers
 * that come straight from the connection.
 */
public abstract class AbstractJdbc1DatabaseMetaData
{
  private static final int V = 1043, I = 23, S = 21, B = 16;

  protected AbstractJdbc1Connection connection;
  private int maxNameLength;

  public AbstractJdbc1DatabaseMetaData(AbstractJdbc1Connection connection)
  {
    this.connection = connection;
  }

  /** The server's longest identifier, asked once. */
  public int getMaxNameLength() throws SQLException
  {
    if (maxNameLength == 0) {
      ResultSet rs = connection.execSQL("show max_identifier_length");
      rs.next();
      maxNameLength = rs.getInt(1);
    }
    return maxNameLength;
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    ResultSet rs = select("select n.nspname, c.relname, a.attname, a.atttypid, a.atttypmod, t.typname, a.attnotnull,"
        + " pg_catalog.col_description(c.oid, a.attnum), pg_catalog.pg_get_expr(d.adbin, d.adrelid), a.attnum"
        + " from pg_catalog.pg_namespace n join pg_catalog.pg_class c on c.relnamespace = n.oid"
        + " join pg_catalog.pg_attribute a on a.attrelid = c.oid join pg_catalog.pg_type t on t.oid = a.atttypid"
        + " left join pg_catalog.pg_attrdef d on d.adrelid = c.oid and d.adnum = a.attnum"
        + " where a.attnum > 0 and not a.attisdropped and c.relkind in ('r', 'v', 'm', 'f', 'p')"
        + " and upper(n.nspname) like upper(?) and upper(c.relname) like upper(?) and upper(a.attname) like upper(?)"
        + " order by 1, 2, a.attnum", schemaPattern, tableNamePattern, columnNamePattern);
    Vector rows = new Vector();
    while (rs.next()) {
      int oid = rs.getInt(4), typmod = rs.getInt(5);
      int[] size = size(oid, typmod);
      boolean notNull = rs.getBoolean(7);
      rows.add(row(null, rs.getString(1), rs.getString(2), rs.getString(3), sqlType(oid),
                   KBTypeInfo.getDatabaseTypeName(oid, typmod, connection, rs.getString(6)), size[0], null, size[1], size[2],
                   notNull ? DatabaseMetaData.columnNoNulls : DatabaseMetaData.columnNullable,
                   rs.getString(8), rs.getString(9), null, null, null, rs.getString(10), notNull ? "NO" : "YES",
                   null, null, null, null));
    }
    rs.getStatement().close();
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE TYPE_NAME COLUMN_SIZE BUFFER_LENGTH"
                  + " DECIMAL_DIGITS NUM_PREC_RADIX NULLABLE REMARKS COLUMN_DEF SQL_DATA_TYPE SQL_DATETIME_SUB"
                  + " CHAR_OCTET_LENGTH ORDINAL_POSITION IS_NULLABLE SCOPE_CATLOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE",
                  new int[] {V, V, V, V, I, V, I, I, I, I, I, V, V, I, I, I, I, V, V, V, V, S}, rows);
  }

  /**
   * One row per argument in order; a function with a result and no out arguments gives its
   * result first, as returnValue.
   */
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    ResultSet rs = select("select n.nspname, p.proname, x.name, x.mode, x.type, t.typname"
        + " from pg_catalog.pg_proc p join pg_catalog.pg_namespace n on n.oid = p.pronamespace"
        + " cross join lateral (select 'returnValue', 'r', p.prorettype, 0::bigint"
        + " where p.prokind = 'f' and p.prorettype <> 'pg_catalog.void'::pg_catalog.regtype"
        + " and not coalesce(p.proargmodes && '{o,b,t}'::\"char\"[], false)"
        + " union all select * from unnest(p.proargnames, p.proargmodes,"
        + " coalesce(p.proallargtypes, p.proargtypes::oid[])) with ordinality) x(name, mode, type, n)"
        + " join pg_catalog.pg_type t on t.oid = x.type"
        + " where upper(n.nspname) like upper(?) and upper(p.proname) like upper(?)"
        + " and upper(coalesce(x.name, '')) like upper(?)"
        + " order by 1, 2, p.oid, x.n", schemaPattern, procedureNamePattern, columnNamePattern);
    Vector rows = new Vector();
    while (rs.next()) {
      int oid = rs.getInt(5);
      int[] size = size(oid, -1);
      String mode = rs.getString(4);
      // the catalog's modes i, b, t, o and r at the index of their JDBC column type; v(ariadic) is in
      int type = mode == null || mode.equals("v") ? DatabaseMetaData.procedureColumnIn : "?ibtor".indexOf(mode);
      rows.add(row(null, rs.getString(1), rs.getString(2), rs.getString(3), type, sqlType(oid),
                   KBTypeInfo.getDatabaseTypeName(oid, -1, connection, rs.getString(6)), size[0], null, size[1], size[2],
                   DatabaseMetaData.procedureNullableUnknown, null));
    }
    rs.getStatement().close();
    return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE DATA_TYPE TYPE_NAME"
                  + " PRECISION LENGTH SCALE RADIX NULLABLE REMARKS",
                  new int[] {V, V, V, V, S, I, V, I, I, S, S, S, V}, rows);
  }

  public ResultSet getTypeInfo() throws SQLException
  {
    Vector rows = new Vector();
    for (KBTypeInfo t : KBTypeInfo.getAllTypeInfo())
      rows.add(row(t.getTypeName(), t.getDataType(), t.getPrecision(), t.getLiteralPrefix(), t.getLiteralSuffix(),
                   t.getCreateParams(), t.getNullable(), t.getCaseSensitive(), t.getSearchable(),
                   t.getUnsignedAttribute(), t.getFixedPrecScale(), t.getAutoIncrement(), t.getLocalTypeName(),
                   t.getMinimumScale(), t.getMaximumScale(), t.getSqlDataType(), t.getSqlDatetimeSub(),
                   t.getNumPrecRadix()));
    return result("TYPE_NAME DATA_TYPE PRECISION LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE CASE_SENSITIVE"
                  + " SEARCHABLE UNSIGNED_ATTRIBUTE FIXED_PREC_SCALE AUTO_INCREMENT LOCAL_TYPE_NAME MINIMUM_SCALE"
                  + " MAXIMUM_SCALE SQL_DATA_TYPE SQL_DATETIME_SUB NUM_PREC_RADIX",
                  new int[] {V, I, I, V, V, V, S, B, S, B, B, B, V, S, S, I, I, I}, rows);
  }

  /**
   * Runs a catalog query with its name patterns bound, matched without regard to case; null or ""
   * matches any.
   */
  private ResultSet select(String sql, String... patterns) throws SQLException
  {
    PreparedStatement ps = connection.prepareBaseStatement(sql);
    for (int i = 0; i < patterns.length; i++)
      ps.setString(i + 1, patterns[i] == null || patterns[i].length() == 0 ? "%" : patterns[i]);
    return ps.executeQuery();
  }

  private static int sqlType(int oid)
  {
    int type = KBTypeInfo.getSQLDataType(oid);
    return type == Integer.MAX_VALUE ? java.sql.Types.OTHER : type;
  }

  /** Size, decimal digits and radix of a type with its modifier (-1 for none). */
  private static int[] size(int oid, int typmod)
  {
    KBTypeInfo info = null;
    for (KBTypeInfo t : KBTypeInfo.getAllTypeInfo())
      if (t.getTypeOid() == oid && info == null)
        info = t;
    int radix = info == null ? 10 : info.getNumPrecRadix();
    if ((oid == 1042 || oid == 1043) && typmod >= 4)
      return new int[] {typmod - 4, 0, radix};
    if (oid == 1700 && typmod >= 4)
      return new int[] {(typmod - 4) >> 16 & 0xffff, (typmod - 4) & 0xffff, radix};
    return new int[] {info == null ? 0 : info.getPrecision(), 0, radix};
  }

  /** A row of text values: booleans as t/f, null as SQL NULL. */
  private byte[][] row(Object... values) throws SQLException
  {
    byte[][] row = new byte[values.length][];
    for (int i = 0; i < values.length; i++) {
      Object v = values[i] instanceof Boolean ? (((Boolean) values[i]).booleanValue() ? "t" : "f") : values[i];
      row[i] = v == null ? null : v.toString().getBytes(connection.getEncoding());
    }
    return row;
  }

  private ResultSet result(String names, int[] oids, Vector rows) throws SQLException
  {
    String[] name = names.split(" ");
    Field[] fields = new Field[name.length];
    for (int i = 0; i < name.length; i++)
      fields[i] = new Field(connection, name[i], oids[i], oids[i] == V ? getMaxNameLength() : oids[i] == I ? 4 : oids[i] == S ? 2 : 1);
    return connection.createBaseStatement().createResultSet(fields, rows, "OK", 1, 0L, false);
  }

  public int getDriverMajorVersion()
  {
    return 1;
  }

  public int getDriverMinorVersion()
  {
    return 0;
  }
}
