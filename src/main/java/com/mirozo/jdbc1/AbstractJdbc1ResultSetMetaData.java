package com.mirozo.jdbc1;

import com.mirozo.core.Field;
import com.mirozo.util.KBTypeInfo;
import com.mirozo.util.KSQLException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractJdbc1ResultSetMetaData
{
    // The rows from the backend.
    protected Vector rows;

    // Field metadata
    protected Field fields[];
    private boolean isOidAdded;

    private ResultSet resultSet;

    public AbstractJdbc1ResultSetMetaData(Vector rows, Field fields[],
            boolean isOidAdded, ResultSet resultSet)
    {
        this.rows = rows;
        this.fields = fields;
        this.isOidAdded = isOidAdded;
        this.resultSet = resultSet;
    }

    public int getColumnCount()
            throws SQLException
    {
        // When the backend appended an OID column, it is the last field and is hidden from
        // callers, so the visible count is one less.
        return (isOidAdded) ? fields.length - 1 : fields.length;
    }

    /**
     * Whether the designated column is automatically numbered, thus read-only.
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isAutoIncrement(int column)
            throws SQLException
    {
        // Every per-column query validates the 1-based index first, so an index of 0 or past the
        // visible count fails with a range error instead of an array exception.
        checkIndex(column);
        return false;
    }

    /**
     * Does a column's case matter?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isCaseSensitive(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type;
        // Numeric, boolean and date/time JDBC types are reported as case-insensitive; every other
        // type, including text and unknown types, counts as case-sensitive.
        sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.BOOLEAN:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TINYINT:
            	return false;
            default:
                return true;
        }
    }

    /**
     * Can the designated column be used in a where clause?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isSearchable(int column)
            throws SQLException
    {
        checkIndex(column);
        // Both branches return true, so every column is reported searchable whatever its type.
        int sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.OTHER:
                return true;

            // everything else is true in Kingbase
            default:
                return true;
        }
    }

    /**
     * Is the column a cash value?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isCurrency(int column)
            throws SQLException
    {
        checkIndex(column);
        // Matching is by backend type name, ignoring case, so a column is currency only when its
        // type is named cash or money.
        String type_name = getField(column).getPGType();
        return (type_name.equalsIgnoreCase("cash") || type_name
                .equalsIgnoreCase("money"));
    }

    /**
     * Indicates the nullability of values in the designated column.
     * 
     * @param column
     *            the first column is 1, the second is 2...
     * @return one of the columnNullable values
     * @exception SQLException
     *                if a database access error occurs
     */
    public int isNullable(int column)
            throws SQLException
    {
        checkIndex(column);
        // Nullability is never looked up; every column reports unknown.
        return java.sql.ResultSetMetaData.columnNullableUnknown;
    }

    /**
     * Is the column a signed number?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isSigned(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type = getField(column).getSQLType();
        // Only the listed numeric types are signed; date/time and every unlisted type report
        // unsigned.
        switch (sql_type) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.TINYINT:
                return true;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return false;

            default:
                return false;
        }
    }

    /**
     * What is the column's normal maximum width in characters?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the maximum width
     * @throws SQLException
     *             if a database access error occurs
     */
    public int getColumnDisplaySize(int column)
            throws SQLException
    {
        checkIndex(column);
        Field f = getField(column);
        int len;

        String type_name = f.getPGType();
        int sql_type = f.getSQLType();
        // The type modifier is read here but only used for character and numeric types in the
        // fallback branch below.
        int typmod = f.getMod();

        // Fixed widths are chosen by backend type name, matched case-insensitively, with
        // SQL-standard spellings accepted alongside internal names.
        if (type_name.equalsIgnoreCase("int2") || type_name.equalsIgnoreCase("SMALLINT"))
            len = 6;
        else if (type_name.equalsIgnoreCase("int4") || type_name.equalsIgnoreCase("oid") || type_name.equalsIgnoreCase("INTEGER") || type_name.equalsIgnoreCase("INT"))
            len = 11;
        else if (type_name.equalsIgnoreCase("int8") || type_name.equalsIgnoreCase("BIGINT"))
            len = 20;
        else if (type_name.equalsIgnoreCase("money"))
            len = 12;
        else if (type_name.equalsIgnoreCase("float4") || type_name.equalsIgnoreCase("REAL"))
            len = 11;
        else if (type_name.equalsIgnoreCase("float8") || type_name.equalsIgnoreCase("DOUBLE"))
            len = 20;
        else if (type_name.equalsIgnoreCase("bool") || type_name.equalsIgnoreCase("BOOLEAN"))
            len = 1;
        else if (type_name.equalsIgnoreCase("date"))
            len = 14;

        else if (type_name.equalsIgnoreCase("time"))
            len = 8;

        else if (type_name.equalsIgnoreCase("timestamp"))
            len = 22;

        else {
            // The stored modifier carries a 4-byte header offset; it is removed before deriving
            // lengths, so a varchar(10) with modifier 14 gives 10.
            typmod -= 4;
            if (type_name.equalsIgnoreCase("bpchar") || type_name.equalsIgnoreCase("varchar") 
                  || type_name.equalsIgnoreCase("CHAR"))
                len = (f.getMod() == -1) ? 0 : typmod;
            else if (type_name.equalsIgnoreCase("numeric")) {
                // Numeric modifiers pack precision in the high 16 bits and scale in the low 16
                // bits; the width adds one for the decimal point, e.g. numeric(10,2) gives 10 + 1
                // + 2 = 13; no modifier (-1) gives 0.
                len = (f.getMod() == -1) ? 0 : ((typmod >> 16) & 0xffff) + 1 + (typmod & 0xffff);
            } else
                len = f.getLength();
        }
        return len;
    }

    /**
     * What is the suggested column title for use in printouts and displays?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the column label
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getColumnLabel(int column)
            throws SQLException
    {
        // The label is always the column name; no separate alias is tracked.
        return getColumnName(column);
    }

    /**
     * What is the column's name?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the column name
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getColumnName(int column)
            throws SQLException
    {
        checkIndex(column);
        Field f = getField(column);
        if (f != null) {
            return f.getName();
        }
        // A missing field gets a synthetic name such as FIELD3 built from the 1-based index.
        return new StringBuffer().append("FIELD").append(column).toString();
    }

    /**
     * What is the column's table's schema?
     * 
     * @param column
     *            the first column is 1, the second is 2...
     * @return schema name or "" if not applicable
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getSchemaName(int column)
            throws SQLException
    {
        return "";
    }

    /**
     * What is the column's number of decimal digits.
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the precision
     * @throws SQLException
     *             if a database access error occurs
     */
    public int getPrecision(int column)
            throws SQLException
    {
        // Servers reporting version 40100 or later use the SV4 rules; older ones use SV3, which
        // differs for unconstrained NUMERIC.
        if (((AbstractJdbc1Connection) resultSet.getStatement().getConnection()).getDatabaseVersion() >= 40100) 
        	return getPrecisionSV4(column);
        else
        	return getPrecisionSV3(column);
    }

    private int getPrecisionSV4(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.SMALLINT:
                return 5;

            case Types.INTEGER:
                return 10;

            case Types.BIGINT:
                return 19;

            case Types.REAL:
                return 8;

            case Types.FLOAT:
            case Types.DOUBLE:
                return 16;

            case Types.NUMERIC: {
                Field f = getField(column);
                if (f != null) {
                    int mod = f.getMod();
                    // Precision is the high 16 bits of the modifier (the 4-byte header offset lives
                    // in the low half, so it does not affect this value); no modifier (-1) gives 0.
                    return (mod == -1) ? 0 : (mod & ~0xFFFF) >> 16;
                }
                return 0;
            }

            case Types.CHAR:
                return 0;

            case Types.TINYINT:
                return 3;
        }
        // Types with no explicit case, including character types, report precision 0.
        return 0;
    }

    private int getPrecisionSV3(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.SMALLINT:
                return 5;

            case Types.INTEGER:
                return 10;

            case Types.REAL:
                return 8;

            case Types.FLOAT:
            case Types.DOUBLE:
                return 16;

            case Types.NUMERIC: {
                Field f = getField(column);
                // A modifier of -1 means NUMERIC without declared precision; this path reports 38
                // instead of decoding the sentinel.
                if (f != null && f.getMod() == -1) {
                    return 38;
                } else if (f != null) {
                    int mod = f.getMod();
                    return (mod & ~0xFFFF) >> 16;
                } 
                return 0;
            }

            case Types.CHAR:
                return 0;

            default:
                return 0;
        }
    }

    /**
     * What is the column's number of digits to right of the decimal point?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the scale
     * @throws SQLException
     *             if a database access error occurs
     */
    public int getScale(int column)
            throws SQLException
    {
        if (((AbstractJdbc1Connection) resultSet.getStatement().getConnection()).getDatabaseVersion() >= 40100) 
        	return getScaleSV4(column);
        else
        	return getScaleSV3(column);
    }

    private int getScaleSV4(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.SMALLINT:
                return 0;

            case Types.INTEGER:
                return 0;

            case Types.REAL:
                return 8;

            case Types.FLOAT:
            case Types.DOUBLE:
                return 16;

            case Types.NUMERIC: {
                Field f = getField(column);
                if (f != null) {
                    int mod = f.getMod();
                    // Scale is the low 16 bits minus the 4-byte header, e.g. modifier (10<<16)|6
                    // gives scale 2; no modifier (-1) gives 0.
                    return (mod == -1) ? 0 : (mod & 0x0000FFFF) - 4;
                }
                return 0;
            }

            case Types.CHAR:
                return 0;

            case Types.TINYINT:
                return 0;
            default:
                return 0;
        }

    }

    private int getScaleSV3(int column)
            throws SQLException
    {
        checkIndex(column);
        int sql_type = getField(column).getSQLType();
        switch (sql_type) {
            case Types.SMALLINT:
                return 0;

            case Types.INTEGER:
                return 0;

            case Types.REAL:
                return 8;

            case Types.FLOAT:
            case Types.DOUBLE:
                return 16;

            case Types.NUMERIC: {
                Field f = getField(column);
                // An unconstrained NUMERIC (modifier -1) reports a default scale of 8 on older
                // servers.
                if (f != null && f.getMod() == -1)

                {
                    return 8;
                } else if (f != null) {
                    int mod = f.getMod();
                    // The -1 test here is already handled by the branch above, so this line always
                    // decodes the low 16 bits.
                    return (mod == -1) ? 0 : (mod & 0x0000FFFF) - 4;
                }
                return 0;
            }

            case Types.CHAR:
                return 0;

            case Types.TINYINT:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * What is the column's table name?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the table name, always ""
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getTableName(int column)
            throws SQLException
    {
        return "";
    }

    /**
     * What is the column's table's catalog name? We do not support catalogs, so
     * we will return ""
     * 
     * @param column
     *            the first column is 1, the second is 2...
     * @return ""
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getCatalogName(int column)
            throws SQLException
    {
        // catalog name is not supported
        return "";
    }

    /**
     * What is the column's SQL type?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the SQL type
     * @throws SQLException
     *             if a database access error occurs
     * @see Types
     */
    public int getColumnType(int column)
            throws SQLException
    {
        checkIndex(column);
        return getField(column).getSQLType();
    }

    /**
     * What is the column's data source specific type name?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return the type name
     * @throws SQLException
     *             if a database access error occurs
     */
    public String getColumnTypeName(int column)
            throws SQLException
    {
        checkIndex(column);
        // The displayed name is resolved from the type OID, modifier and connection, with the raw
        // backend type name passed alongside.
        return KBTypeInfo.getDatabaseTypeName(getField(column).getOID(), getField(column).getMod(), this.resultSet.getStatement().getConnection(),getField(column).getPGType());
    }

    /**
     * Is the column definitely not writable?
     * 
     * @param column
     *            the first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isReadOnly(int column)
            throws SQLException
    {
        checkIndex(column);
        return false;
    }

    /**
     * Is it possible for a write on the column to succeed?
     * 
     * @param column
     *            The first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isWritable(int column)
            throws SQLException
    {
        // Writability is simply the negation of isReadOnly, so it inherits its index check.
        return !isReadOnly(column);
    }

    /**
     * Will a write on the column definitely succeed?
     * 
     * @param column
     *            The first column is 1, the second is 2
     * @return true if so
     * @throws SQLException
     *             if a database access error occurs
     */
    public boolean isDefinitelyWritable(int column)
            throws SQLException
    {
        checkIndex(column);
        return false;
    }

    protected Field getField(int columnIndex)
            throws SQLException
    {
        // Callers must validate the index first; this converts the 1-based column number to a
        // 0-based array slot without any bounds check.
        return fields[columnIndex - 1];
    }

    protected void checkIndex(int col)
            throws SQLException
    {
        // The upper bound uses the visible count, so the hidden OID column can never be addressed.
        if (col < 1 || col > getColumnCount())
            throw new KSQLException("kingbase.res.colrange");
    }


    private String getColumnName1(int column)
            throws SQLException
    {
        Field field = getField(column);
        if (field != null) {
            return field.getName();
        }
        return (new StringBuffer()).append("field").append(column).toString();
    }
}
