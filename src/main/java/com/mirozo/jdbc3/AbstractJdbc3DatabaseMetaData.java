/*
 * Extends the JDBC 2 metadata with the JDBC 3 capability queries and catalog lookups, answering
 * them from the shared connection instead of querying the server. Capability flags are either
 * constants or checks against connection.getDatabaseVersion(), so the answer depends on the
 * version reported at the time of the call. The hierarchy and attribute lookups build a fixed
 * column layout of Field objects and pass it, with an empty row Vector, to a new statement's
 * createResultSet. Callers therefore get the right column names but never any rows. Database
 * version getters simply forward to the connection.
 */
package com.mirozo.jdbc3;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc2.AbstractJdbc2DatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Kept abstract. Its constructor only accepts an AbstractJdbc3Connection and passes it to the
 * parent, and every method below reads from that connection.
 */
public abstract class AbstractJdbc3DatabaseMetaData extends AbstractJdbc2DatabaseMetaData
{
    public AbstractJdbc3DatabaseMetaData(AbstractJdbc3Connection conn)
    {
        super(conn);
    }

    /*
     * Retrieves whether this database supports savepoints.
     *
     * @return <code>true</code> if savepoints are supported; <code>false</code>
     * 			otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean supportsSavepoints() throws SQLException
    {
        // Savepoint support depends on the reported version: 40099 gives false and 40100 or higher
        // gives true. The version is read from the connection on every call and is not cached.
        if(connection.getDatabaseVersion() >= 40100)
        {
            return true;
        }
        return false;
    }

    /*
     * Retrieves whether this database supports named parameters to callable
     * statements.
     *
     * @return <code>true</code>
     * @exception SQLException if a database access error occurs
     */
    public boolean supportsNamedParameters() throws SQLException
    {
        // Constant answer. No version check is made here, unlike savepoints and generated keys.
        return true;
    }

    /*
     * Retrieves whether it is possible to have multiple ResultSets returned
     * from a CallableStatement simultaneously.
     *
     * @return <code>true</code> if a {@link CallableStatement} might return a
     * 			{@link ResultSet} object on each invocation;
     *		<code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        // Constant false, which tells callers they cannot keep several ResultSets from one
        // CallableStatement open at the same time.
        return false;
    }

    /*
     * Retrieves whether auto-generated keys can be retrieved after a statement
     * has been executed
     *
     * @return <code>true</code> if auto-generated keys can be retrieved after
     * 			a statement has executed; <code>false</code> otherwise
     * <p>If <code> true</code> is returned, the JDBC driver must support the
     * 			returning of auto-generated keys for at least SQL INSERT
     * 			statements
     * @exception SQLException if a database access error occurs
     */
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        // Uses the same 40100 threshold as supportsSavepoints, and both read the same version
        // value. If one threshold changes, check whether the other should change with it.
        if(connection.getDatabaseVersion() >= 40100)
        {
            return true;
        }
        return false;
    }

    /*
     * Retrieves a description of the user-defined type (UDT) hierarchies
     * defined in a particular schema in this database. Only the immediate super
     * type/ sub type relationship is modeled.
     * <p>
     * Always returns an empty ResultSet.
     *
     * @param catalog         a catalog name; "" retrieves those without a catalog; null means drop catalog name from criteria
     * @param schemaPattern   a schema name pattern; "" retrieves those without a schema
     * @param typeNamePattern a UDT name pattern; may be a fully-qualified name
     * @return a <code>ResultSet</code> object in which a row gives information
     * 			about the designated UDT
     *				The <code>ResultSet</code> object is sorted by <code>TYPE_CAT</code>
     *				<code>TYPE_SCHEM</code>, <code>TYPE_NAME</code>,
     *				<code>SUPERTYPE_CAT</code>, <code>SUPERTYPE_SCHEM</code>,
     *				<code>SUPERTYPE_NAME</code>
     * @exception SQLException if a database access error occurs
     */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        // Six columns in the order the JDBC getSuperTypes contract lists them. Position matters
        // because callers may read the columns by index.
        Field f[] = new Field[6];
        // Never filled. None of the pattern arguments are read, so catalog, schemaPattern and
        // typeNamePattern have no effect on the result.
        Vector v = new Vector();	// The new ResultSet tuple stuff

        // Every name column uses type code 1043 with a width of getMaxNameLength(), which is
        // called once per column.
        f[0] = new Field(connection, "TYPE_CAT", 1043, getMaxNameLength());
        f[1] = new Field(connection, "TYPE_SCHEM", 1043, getMaxNameLength());
        f[2] = new Field(connection, "TYPE_NAME", 1043, getMaxNameLength());
        f[3] = new Field(connection, "SUPERTYPE_CAT", 1043, getMaxNameLength());
        f[4] = new Field(connection, "SUPERTYPE_SCHEM", 1043, getMaxNameLength());
        f[5] = new Field(connection, "SUPERTYPE_NAME", 1043, getMaxNameLength());

        // A new statement is created on each call only to reach createResultSet. The cast to
        // BaseStatement assumes createStatement returns that type; otherwise a ClassCastException
        // is thrown.
        return ((BaseStatement) connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
    }

    /*
     * Retrieves a description of the table hierarchies defined in a
     * particular schema in this database.
     *
     * <P>Always returns an empty ResultSet.
     *
     * @param catalog         a catalog name; "" retrieves those without a catalog; null means drop catalog name from criteria
     * @param schemaPattern   a schema name pattern; "" retrieves those without a schema
     * @param tableNamePattern a table name pattern; may be a fully-qualified name
     * @return a <code>ResultSet</code> object in which each row is a table description
     * @exception SQLException if a database access error occurs
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        // Four columns. Here the parent is described by SUPERTABLE_NAME alone, with no catalog or
        // schema for the supertable, unlike getSuperTypes.
        Field f[] = new Field[4];
        // Left empty, just as in getSuperTypes.
        Vector v = new Vector();	// The new ResultSet tuple stuff

        f[0] = new Field(connection, "TABLE_CAT", 1043, getMaxNameLength());
        f[1] = new Field(connection, "TABLE_SCHEM", 1043, getMaxNameLength());
        f[2] = new Field(connection, "TABLE_NAME", 1043, getMaxNameLength());
        f[3] = new Field(connection, "SUPERTABLE_NAME", 1043, getMaxNameLength());

        // Built the same way as the getSuperTypes result, and all three pattern arguments are
        // likewise ignored.
        return ((BaseStatement) connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
    }

    /*
     * Retrieves a description of the given attribute of the given type for a
     * user-defined type (UDT) that is available in the given schema and catalog.
     * <p>
     * Always returns an empty ResultSet.
     * <P>
     * The ResultSet object that is returned has the following columns:
     * <ol>
     *	<li><b>TYPE_CAT</b> String => type catalog (may be <code>null</code>)
     *	<li><b>TYPE_SCHEM</b> String => type schema (may be <code>null</code>)
     *	<li><b>TYPE_NAME</b> String => type name
     *	<li><b>ATTR_NAME</b> String => attribute name
     *	<li><b>DATA_TYPE</b> short => attribute type SQL type from java.sql.Types
     *	<li><b>ATTR_TYPE_NAME</b> String => Data source dependent type name.
     *	For a UDT, the type name is fully qualified. For a REF, the type name is
     *	fully qualified and represents the target type of the reference type.
     *	<li><b>ATTR_SIZE</b> int => column size.  For char or date
     *	types this is the maximum number of characters; for numeric or
     *	decimal types this is precision.
     *	<li><b>DECIMAL_DIGITS</b> int => the number of fractional digits
     *	<li><b>NUM_PREC_RADIX</b> int => Radix (typically either 10 or 2)
     *	<li><b>NULLABLE</b> int => whether NULL is allowed
     *		<ul>
     *		<li>attributeNoNulls - might not allow NULL values
     *		<li>attributeNullable - definitely allows NULL values
     *		<li>attributeNullableUnknown - nullability unknown
     *		</ul>
     *	<li><b>REMARKS</b> String => comment describing column (may be <code>null</code>)
     *	<li><b>ATTR_DEF</b> String => default value (may be <code>null</code>)
     *	<li><b>SQL_DATA_TYPE</b> int => used with the datetime types. This is the
     *	precision of the second portion of a date/time for certain date/time data types..
     *	<li><b>SQL_DATETIME_SUB</b> int => currently unused
     *	<li><b>CHAR_OBJECT_LENGTH</b> int => the maximum number of bytes in the column
     *	<li><b>ORDINAL_POSITION</b> int => index of column in table (starting at 1)
     *	<li><b>ISNULLABLE</b> String => "NO" means column definitely does not allow
     *						 NULL values; "YES" means the column might allow NULL values. An empty
     *						 string means nobody knows.
     *	<li><b>SCOPE_CATALOG</b> String => catalog of table that is the scope of a
     *	reference attribute (<code>null</code> if DATA_TYPE isn't REF)
     *	<li><b>SCOPE_SCHEMA</b> String => schema of table that is the scope of a
     *	reference attribute (<code>null</code> if DATA_TYPE isn't REF)
     *	<li><b>SCOPE_TABLE</b> String => table name that this the scope of a
     *	reference attribute (<code>null</code> if the DATA_TYPE isn't REF)
     *	<li><b>SOURCE_DATA_TYPE</b> short => source type of a distinct type or user-generated
     *	Ref type, SQL type from java.sql.Types (<code>null</code> if DATA_TYPE
     *	isn't DISTINCT or user-generated REF)
     * </ol>
     *
     * @param catalog               a catalog name; "" retrieves those without a catalog; null means drop catalog name from the selection criteria
     * @param schemaPattern         a schema name pattern; "" retrieves those without a schema
     * @param typeNamePattern       a type name pattern; may be a fully-qualified name
     * @param attributeNamePattern  an attribute name pattern; must match the attribute name as is stored in the database
     * @return ResultSet - each row is an attribute description
     * @exception SQLException if a database access error occurs
     */
    public ResultSet getAttributes(String catalog, String schemaPattern,
                                   String typeNamePattern, String attributeNamePattern)
            throws SQLException
    {
        // One slot for each of the 21 attribute columns. Adding a column means growing this array
        // and keeping the indexes contiguous; any slot left unset reaches createResultSet as null.
        Field f[] = new Field[21];
        Vector v = new Vector();	// The new ResultSet tuple stuff

        f[0] = new Field(connection, "TYPE_CAT", 1043, getMaxNameLength());
        f[1] = new Field(connection, "TYPE_SCHEM", 1043, getMaxNameLength());
        f[2] = new Field(connection, "TYPE_NAME", 1043, getMaxNameLength());
        f[3] = new Field(connection, "ATTR_NAME", 1043, getMaxNameLength());
        // Columns documented as short use code 21 with size 2. Those documented as int use code 23
        // with size 4, as from ATTR_SIZE onward.
        f[4] = new Field(connection, "DATA_TYPE", 21, 2);
        f[5] = new Field(connection, "ATTR_TYPE_NAME", 1043, getMaxNameLength());
        f[6] = new Field(connection, "ATTR_SIZE", 23, 4);
        f[7] = new Field(connection, "DECIMAL_DIGITS", 23, 4);
        f[8] = new Field(connection, "NUM_PREC_RADIX", 23, 4);
        f[9] = new Field(connection, "NULLABLE", 23, 4);
        f[10] = new Field(connection, "REMARKS", 1043, getMaxNameLength());
        f[11] = new Field(connection, "ATTR_DEF", 1043, getMaxNameLength());
        f[12] = new Field(connection, "SQL_DATA_TYPE", 23, 4);
        f[13] = new Field(connection, "SQL_DATETIME_SUB", 23, 4);
        f[14] = new Field(connection, "CHAR_OBJECT_LENGTH", 23, 4);
        f[15] = new Field(connection, "ORDINAL_POSITION", 23, 4);
        // ISNULLABLE is a String in the contract ("YES", "NO" or empty), so it takes the name type
        // and width instead of an integer code.
        f[16] = new Field(connection, "ISNULLABLE", 1043, getMaxNameLength());
        f[17] = new Field(connection, "SCOPE_CATALOG", 1043, getMaxNameLength());
        f[18] = new Field(connection, "SCOPE_SCHEMA", 1043, getMaxNameLength());
        f[19] = new Field(connection, "SCOPE_TABLE", 1043, getMaxNameLength());
        // SOURCE_DATA_TYPE is the second short column, so it matches DATA_TYPE's code and size.
        f[20] = new Field(connection, "SOURCE_DATA_TYPE", 21, 2);

        // Nothing is ever added to v, so whatever the patterns are, the caller sees 21 columns and
        // zero rows.
        return ((BaseStatement) connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
    }

    /*
     * Tests whether this database supports the given result set holdability.
     *
     * @param holdability one of the following constants:
     * 			<code>ResultSet.HOLD_CURSOR_OVER_COMMIT</code> or
     *			<code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @return <code>true</code> if so; <code>false</code> otherwise
     * @exception SQLException if a database access error occurs
     * @see Connection
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // A held cursor is gone after commit, so only closing at commit is supported.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /*
     * Retrieves this database's default result set holdability.
     *
     * @return the default holdability; either
     * 			<code>ResultSet.HOLD_CURSOR_OVER_COMMIT</code> or
     *			<code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @exception SQLException if a database access occurs
     * @see Connection
     */
    public int getResultSetHoldability() throws SQLException
    {
        // Cursors are reported as closed at commit.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /*
     * Retrieves the major version number of the underlying database.
     *
     * @return the underlying database's major version
     * @exception SQLException if a database access error occurs
     */
    public int getDatabaseMajorVersion() throws SQLException
    {
        // Forwarded to the connection on every call, so the value is whatever the connection
        // currently reports.
        return connection.getDatabaseMajorVersion();
    }

    /*
     * Retrieves the minor version number of the underlying database.
     *
     * @return underlying database's minor version
     * @exception SQLException if a database access error occurs
     */
    public int getDatabaseMinorVersion() throws SQLException
    {
        // Same forwarding for the minor number. Major and minor are read by separate calls.
        return connection.getDatabaseMinorVersion();
    }

    /*
     * Get the major version of the JDBC API that this driver implements.
     *
     * @return JDBC API major version
     */
    public int getJDBCMajorVersion() throws SQLException
    {
        return 3;
    }

    /*
     * Gets the minor version of the JDBC API that this driver implements.
     *
     * @return JDBC API minor version
     */
    public int getJDBCMinorVersion() throws SQLException
    {
        return 0;
    }

    /* Indicates whether the SQLSTATEs returned by SQLException.getSQLState
       is X/Open (now known as Open Group) SQL CLI or SQL99
       @return the type of SQLSTATEs, one of:
        sqlStateXOpen or
        sqlStateSQL99
    */
    public int getSQLStateType() throws SQLException
    {
        // Fixed to sqlStateSQL99, with no check of the connection or version.
        return DatabaseMetaData.sqlStateSQL99;
    }

    /*
     * Indicates whether updates made to a LOB are made on a copy or directly
     * to the LOB.
     *
     * @return <code>true</code> if updates are made to a copy of the LOB;
     * <code>false</code> if updates are made directly to the LOB
     */
    public boolean locatorsUpdateCopy() throws SQLException
    {
        // False tells callers that LOB updates act directly on the stored object. This matches the
        // Blob and Clob setters, which seek and write straight through lo.
        return false;
    }

    /* JDBC 3.0 indicates that drivers should be able to pool prepared
     * statements but does not require they do this. Since this driver
     * doesn't support prepared statement pooling, it should return
     * false.
     * @return false
     */
    public boolean supportsStatementPooling() throws SQLException
    {
        // Constant false, independent of connection state.
        return false;
    }
}
