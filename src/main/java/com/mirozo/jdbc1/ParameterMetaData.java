/*
 * Describes the parameters of a prepared or callable statement. The constructor has two paths. For
 * a callable statement naming a procedure, or an escaped function, it copies the server's
 * procedure-column rows. Otherwise it fills one untyped IN entry per placeholder, which
 * getPreparedPara can later replace by parsing the statement's SQL fragments for a table and
 * column names and asking the database for those columns' metadata. Accessors take 1-based
 * positions, reject only positions above parcount, and read the shared parameters array through
 * getParIndex. For callable statements getParIndex matches the parpos numbers that setParpos
 * assigns, so those must be set before lookups.
 */
package com.mirozo.jdbc1;

import com.mirozo.util.KSQLException;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class ParameterMetaData
{
    /** Matches where what follows holds an even number of double quotes: outside quoted names. */
    private static final String OUTSIDE_QUOTES = "(?=([^\"]*\"[^\"]*\")*[^\"]*$)";

    /**
     * One entry per procedure-column row for qualifying callable statements, or one per
     * placeholder otherwise, so its length can differ from parcount; getPreparedPara overwrites
     * entries in place.
     */
    public Parameter parameters[];
    /**
     * The count given by the caller; accessors bound-check against it, while the array itself is
     * read through getParIndex.
     */
    public int parcount;
    public AbstractJdbc1Statement statement;

    /**
     * Chooses the metadata source once: server procedure columns when the statement is a
     * CallableStatement flagged as a procedure or as an escaped function, and untyped placeholders
     * otherwise.
     */
    public ParameterMetaData(int Paracount, AbstractJdbc1Statement statement)
            throws SQLException
    {
        this.parcount = Paracount;
        this.statement = statement;
        if (statement instanceof CallableStatement
                && (statement.isProcedure ||(statement.isFunction && statement.isEscape))) 
        {
            // Rows are read by the standard JDBC procedure-column layout: 4 name, 5 column kind
            // (in, out, inout, return), 6 JDBC type, 7 type name, 8 precision, 10 scale, 12
            // nullability.
            ResultSet rs1 = statement.getConnection().getMetaData()
                    .getProcedureColumns("", statement.schname, statement.proname, null);
            Vector pv = new Vector();
            while (rs1.next()) 
            {
                Parameter par = new Parameter();
                par.parIOType = rs1.getShort(5);
                par.parSQLType = rs1.getShort(6);
                par.parSYSTypeName = rs1.getString(7);
                par.colName = rs1.getString(4);
                par.nullable = rs1.getInt(12);
                par.parPrecision = rs1.getInt(8);
                par.parScale = rs1.getInt(10);
                pv.addElement(par);
            }
            rs1.close();
            // Sizing the array from the Vector makes its length the row count, which can be larger
            // or smaller than Paracount, for example when a return value row is included.
            parameters = new Parameter[pv.size()];
            for (int i = 0; i < pv.size(); i++)
                parameters[i] = (Parameter)pv.elementAt(i);
        } 
        else 
        {
            parameters = new Parameter[Paracount];
            for (int i = 0; i < Paracount; i++) 
            {
                parameters[i] = new Parameter();
                // Without server metadata every placeholder is assumed to be an input parameter
                // with no type information, answered as an unknown type.
                parameters[i].parIOType = DatabaseMetaData.procedureColumnIn;
                parameters[i].parSQLType = Types.OTHER;
                parameters[i].isregist = false;
            }
        }
    }

    /**
     * Refines placeholder types for a plain PreparedStatement with more than one fragment. It
     * finds the target table, maps each placeholder to a column name and copies that column's
     * metadata. Callable statements and statements with a single fragment are left as built by the
     * constructor.
     */
    public void getPreparedPara() throws SQLException
    {
        if (statement instanceof PreparedStatement
                && statement.m_sqlFragments.length > 1
                && !(statement instanceof CallableStatement)) 
        {
            String gTName = extractGeneralTableName(statement.m_sqlFragments);
            // Other statements, such as DELETE, name no table here and keep their parameters untyped.
            if (gTName == null)
                return;
            // A name without a dot leaves the schema null, which getColumns treats as not
            // narrowing the search by schema.
            GeneralTableName gName = new GeneralTableName(gTName);
            String tName = gName.getTableName();
            String sName = gName.getSchemaName();
            // Entry i of this Vector stands for placeholder i, so its metadata lands in
            // parameters[i]; a shorter Vector leaves the trailing entries untyped.
            Vector pFields = extractParaFields(statement.m_sqlFragments);
            try 
            {
                ResultSet rs1 = null;
                for (int i = 0; i < pFields.size(); i++) 
                {
                    // Parameters without a column (null) or whose column is not found keep their
                    // untyped entry from the constructor.
                    if (pFields.get(i) == null)
                        continue;
                    // Columns follow the standard getColumns layout: 4 name, 5 JDBC type, 6 type
                    // name, 7 column size (stored as precision), 9 decimal digits (stored as
                    // scale), 11 nullability. Only the first matching row is used.
                    rs1 = statement.getConnection().getMetaData()
                            .getColumns(null, sName, tName,
                                    pFields.get(i).toString());
                    if (rs1.next()) 
                    {
                        Parameter par = new Parameter();
                        par.parIOType = DatabaseMetaData.procedureColumnIn;
                        par.parSQLType = rs1.getShort(5);
                        par.parSYSTypeName = rs1.getString(6);
                        par.colName = rs1.getString(4);
                        par.nullable = rs1.getInt(11);
                        par.parPrecision = rs1.getInt(7);
                        par.parScale = rs1.getInt(9);
                        parameters[i] = par;
                    }
                    rs1.close();
                }
            } 
            catch (Exception ee) 
            {
                throw ee;
            }
        }
    }

    /**
     * Hands out the internal array itself, so changes by callers are seen by every accessor.
     */
    public Parameter[] getParameter() throws SQLException
    {
        return this.parameters;
    }

    public int getParameterCount() throws SQLException
    {
        return this.parcount;
    }

    public int getParameterArrayLength() throws SQLException
    {
        // Differs from getParameterCount when the callable constructor path read a different
        // number of rows.
        return this.parameters.length;
    }

    /**
     * Maps a 1-based parameter position to an array slot. For a callable statement within parcount
     * it scans for the entry whose parpos equals i and returns the array length when none does.
     * For example, parpos values (0, 1, 0, 2) give slot 3 for i = 2. In every other case the slot
     * is simply i - 1.
     */
    public int getParIndex(int i) throws SQLException
    {
        if (i > getParameterArrayLength()) 
        {
            throw new KSQLException(
                    "kingbase.call.parindex");
        }
        if (i <= parcount
                && statement instanceof CallableStatement)
        {
            // find the parameter whose position matches the requested index
            int idx = 0;
            while (idx < getParameterArrayLength()
                    && (parameters[idx].parpos != i))
                idx++;
            return idx;
        } 
        else
            return i - 1;
    }

    /**
     * Numbers only entries flagged isquestion, consecutively from 1 in array order; other entries
     * keep their parpos. Flags (false, true, true) give the second and third entries parpos 1 and
     * 2.
     */
    public void setParpos()
    {

        int val = 0;
        for (int i = 0; i < parameters.length; i++) 
        {
            // number the '?' parameters from 1
            if (parameters[i].isquestion)
                parameters[i].parpos = ++val;
        }
    }

    /**
     * Like the accessors below, this checks only the upper bound against parcount and then reads
     * the slot chosen by getParIndex.
     */
    public int isNullable(int column)
            throws SQLException
    {
        if (column > getParameterCount())
            throw new KSQLException("kingbase.par.colIndex");
        return parameters[getParIndex(column)].nullable;
    }

    public boolean isSigned(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        switch (parameters[getParIndex(column)].parSQLType) 
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            default:
                return false;
        }

    }

    public int getPrecision(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return parameters[getParIndex(column)].parPrecision;
    }

    public int getScale(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return parameters[getParIndex(column)].parScale;
    }

    public int getParameterType(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return parameters[getParIndex(column)].parSQLType;

    }

    /**
     * Indexes the array directly with a 0-based column, with no range check and no position
     * mapping, unlike getTypeName.
     */
    public String getTypeName11(int column)
            throws SQLException
    {
        return parameters[column].parSYSTypeName;
    }

    public String getTypeName(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return (parameters[getParIndex(column)].parSYSTypeName);
    }

    public String getParameterTypeName(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return parameters[getParIndex(column)].parSYSTypeName;
        
    }

    public String getParameterClassName(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        // Names are fully qualified, so a class can be loaded by them (byte[] aside); unmapped
        // types yield an empty string.
        switch (parameters[getParIndex(column)].parSQLType) 
        {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
                return "java.lang.String";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            case Types.BIT:
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "java.lang.Integer";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return "byte[]";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.JAVA_OBJECT:
                return "Java class";
            case Types.STRUCT:
                return "java.sql.Struct";
            case Types.ARRAY:
                return "java.sql.Array";
            case Types.BLOB:
                return "java.sql.Blob";
            case Types.CLOB:
                return "java.sql.Clob";
            case Types.REF:
                return "java.sql.Ref";
            default:
                return "";
        }
    }

    public int getParameterMode(int column)
            throws SQLException
    {
        if (column > getParameterCount()) 
        {
            throw new KSQLException(
                    "kingbase.par.colIndex");
        }
        return parameters[getParIndex(column)].parIOType;

    }

    /**
     * Uses the given array as is, with no metadata lookup; paramCount is stored separately and
     * need not equal the array length.
     */
    protected ParameterMetaData(int paramCount, Parameter parameters[],
            AbstractJdbc1Statement statement1)
    {
        this.parcount = paramCount;
        this.parameters = parameters;
        this.statement = statement1;
    }

    /**
     * Works on a copy whose first fragment is trimmed. For select it returns the token after
     * "from" in the first fragment that contains "from". For insert it returns the name after
     * "into", and for update the token after "update". Any other statement gives null. Quotes and
     * any schema prefix are kept for GeneralTableName.
     */
    private String extractGeneralTableName(String[] fragments)
    {
        String frags[] = new String[fragments.length];
        System.arraycopy(fragments, 0, frags, 0, fragments.length);
        frags[0] = frags[0].trim();
        String firstFrag = frags[0].toLowerCase().trim();
        String frag = null;
        if (firstFrag.startsWith("select")) 
        {
            // select from ..
            for (int i = 0; i < frags.length; i++) 
            {
                frag = frags[i].toLowerCase().trim();
                // Only the first fragment containing "from" is tried; if no whitespace-separated
                // token there equals "from", extractToken yields null.
                if (frag.indexOf("from") >= 0) 
                {
                    // the table name follows "from"
                    return extractToken(frags[i], "from");
                }
            }
        } 
        else if (firstFrag.startsWith("insert")) 
        {
            // insert into..
            int pos_into = firstFrag.indexOf("into");
           
            // The name is taken from the text after the first "into"; a missing "into" starts the
            // substring at offset 3 of the fragment. Positions of the lowercased copy fit the
            // trimmed fragment.
            String subStr = frags[0].substring(pos_into + 4, firstFrag.length());
            if (subStr != null)
                subStr = subStr.trim();
            // Collects the name character by character; isNameBegin is set on every non-whitespace
            // character, so the '(' test depends only on inQuote.
            StringBuffer buf = new StringBuffer();
            boolean isNameBegin = false;
            boolean inQuote = false;
            for (int i = 0; i < subStr.length(); i++) 
            {
                char ch = subStr.charAt(i);
                // The first whitespace outside double quotes ends the name, so "into t(a,b)" yields
                // "t" while "into t (a,b)" also stops at the space.
                if (Character.isWhitespace(ch) && !inQuote) 
                {
                    break;
                } 
                else 
                {
                    isNameBegin = true;
                    // Double quotes toggle quoting and are kept for GeneralTableName, and an
                    // unquoted '(' ends the name, so "\"My T\"(a)" becomes "My T" in quotes.
                    if (ch == '\"')
                        inQuote = !inQuote;
                    if (ch == '(' && isNameBegin && !inQuote) 
                    {
                        break;
                    } 
                    else 
                    {
                        buf.append(ch);
                    }
                }
            }
            return buf.toString();
        } 
        else if (firstFrag.startsWith("update")) 
        {
            // The name is the token after "update" in the first fragment, e.g. "update s.t set a
            // =" gives "s.t".
            return extractToken(frags[0], "update");
        }
    
        return null;
    }

    /**
     * Returns the first non-empty token after the keyword, matched case-insensitively, or null
     * when no token equals it. For example, "select a from \"My T\" where" gives "\"My T\"",
     * because the space inside the quotes does not split.
     */
    private String extractToken(String src, String preToken)
    {
        // Splitting on whitespace outside double quotes leaves an empty first token for leading
        // whitespace; empty tokens are skipped to reach the token after the keyword.
        String splits[] = src.split("\\s+" + OUTSIDE_QUOTES);
        String result = null;
        for (int j = 0; j < splits.length; j++) 
        {
            if (splits[j].equalsIgnoreCase(preToken)) 
            {
                j++;
                // Skips the keyword itself and then any empty tokens between it and the name.
                while (splits[j].equals(" ") || splits[j].equals(""))
                    j++;
                result = splits[j];
                break;
            }
        }
        return result;
    }

    /**
     * Builds one column name per placeholder. Select and update take the name before each '='.
     * Insert with "values" takes names from the column list, or from the table's full column list
     * when none is written. Any other statement yields an empty Vector, so its parameters stay
     * untyped.
     */
    private Vector extractParaFields(String[] fragments) throws SQLException
    {
        Vector result = new Vector();
        String frags[] = new String[fragments.length];
        System.arraycopy(fragments, 0, frags, 0, fragments.length);
        frags[0] = frags[0].trim();
        String firstFrag = frags[0].toLowerCase().trim();
        if (firstFrag.startsWith("select") || firstFrag.startsWith("update")) 
        {
            for (int i = 0; i < frags.length - 1; i++) 
            {
                // For select and update, each placeholder takes the column name just before the
                // '=' that precedes it, or null when no '=' does.
                result.add(frags[i].trim().endsWith("=") ? extractFieldName(frags[i]).trim() : null);
            }
        } 
        else if (firstFrag.startsWith("insert") && firstFrag.indexOf("values") >= 0) 
        {
            boolean isAllFields = false;
            // The column list is looked for only before "values" in the first fragment, using
            // positions from the lowercased copy; an insert without "values" (insert ... select)
            // keeps its parameters untyped.
            String fdFrag = frags[0].substring(0, firstFrag.indexOf("values"));
            // The first '(' and first ')' before "values" bound the column list; if either is
            // missing, the statement is treated as naming no columns.
            int firstP = fdFrag.indexOf("(");
            int secondP = fdFrag.indexOf(")");
            if (firstP < 0 || secondP < 0)
                isAllFields = true;
            if (isAllFields) 
            {
                // no column list: take the column names from the table metadata
                int paraPos[] = extractParaPositions(frags);
                String tName = null;
                String sName = null;
                String gTName = extractGeneralTableName(fragments);
                GeneralTableName gName = new GeneralTableName(gTName);
                tName = gName.getTableName();
                sName = gName.getSchemaName();
                try 
                {
                    // Fetches every column of the table and matches each row's index against the
                    // value-slot numbers. A placeholder in slot 2 therefore takes the third column
                    // in metadata order, and two placeholders in one slot both take it.
                    ResultSet rs1 = statement.getConnection()
                            .getMetaData()
                            .getColumns(null, sName, tName, "%");
                    int count = 0;
                    while (rs1.next()) 
                    {
                        for (int i = 0; i < paraPos.length; i++) 
                        {
                            if (paraPos[i] == count)
                                result.add(rs1.getString(4));
                        }
                        count++;
                    }
                } 
                catch (Exception ee) 
                {
                    throw ee;
                }
            } 
            else 
            {
                // Each placeholder's slot number indexes the written column list. "insert into
                // t(a,\"b\",c) values(?, 1, ?)" gives slots 0 and 2, so the names are A and C.
                String fields[] = frags[0].substring(firstP + 1, secondP)
                        .split(",");
                int paraPos[] = extractParaPositions(frags);
                String pFields[] = new String[paraPos.length];
                String fName = null;
                for (int i = 0; i < paraPos.length; i++) 
                {
                    fName = fields[paraPos[i]].trim();
                    if (!fName.startsWith("\""))
                        fName = fName.toUpperCase();
                    else 
                    {
                        fName = fName.trim();
                        fName = fName.substring(1, fName.length() - 1);
                    }
                    result.add(fName.trim());
                }
            }
        } 
        return result;
    }

    /**
     * Gives each placeholder after "values" the count of commas outside single quotes that come
     * before it. For "values(?, 1, ?)" the fragments after "values(" hold ", 1, " and ")", giving
     * positions 0 and 2. Placeholders in fragments before the one holding "values" get no entry.
     */
    private int[] extractParaPositions(String fragments[])
    {
        int positions[] = null;
        String frags[] = new String[fragments.length];
        System.arraycopy(fragments, 0, frags, 0, fragments.length);
        Vector vPos = new Vector();
        int i = 0;
        String frag = null;
        int fCounter = 0;
        for (; i < frags.length; i++) 
        {
            frag = frags[i].toLowerCase();
            int value_pos = frag.indexOf("values");
            if (value_pos >= 0) 
            {
                // Commas after "values" in the same fragment count toward the first placeholder's
                // slot, so "values(1, " starts it at 1.
                String subF = frag.substring(value_pos + 6, frag.length());
                fCounter = fCounter + calComma(subF);
                // Moves past the "values" fragment so the next loop starts at the first
                // placeholder that follows it; with no "values" at all that loop never runs.
                i++;
                break;
            }
        }
        for (; i < frags.length; i++) 
        {
            // Each placeholder gets the number of the value slot it is in, so none shifts another.
            vPos.add(new Integer(fCounter));
            fCounter = fCounter + calComma(frags[i]);
        }
        positions = new int[vPos.size()];
        for (int k = 0; k < vPos.size(); k++) 
        {
            positions[k] = Integer.parseInt(vPos.get(k).toString());
        }
        return positions;
    }

    /**
     * Each single quote toggles literal mode, so a comma inside a string literal is not counted;
     * "'a,b', " gives 1.
     */
    private int calComma(String frag)
    {
        int result = 0;
        boolean inQuote = false;
        for (int i = 0; i < frag.length(); i++) 
        {
            char ch = frag.charAt(i);
            if (ch == '\'')
                inQuote = !inQuote;
            if (ch == ',' && !inQuote)
                result++;
        }
        return result;
    }

    /**
     * Takes the text up to the last '=' in the fragment, so only the comparison directly before
     * the placeholder is considered.
     */
    private String extractFieldName(String frag)
    {
        String result = null;
        String splits[] = frag
                .substring(0, frag.lastIndexOf("="))
                .split("\\s+" + OUTSIDE_QUOTES);
        // The last token before '=', split at whitespace outside double quotes, is the column name,
        // e.g. "where a.col =" gives "a.col" and "where \"My Col\" =" gives "\"My Col\"".
        result = splits[splits.length - 1];
        boolean inQuote = false;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < result.length(); i++) 
        {
            char ch = result.charAt(i);
            if (ch == '\"')
                inQuote = !inQuote;
            // Commas outside double quotes are dropped; a quoted name keeps its quotes for the
            // quoted-name branch below.
            if (ch == ',' && !inQuote)
                continue;
            else
                buf.append(ch);
        }
        result = buf.toString();

        // Unquoted names are uppercased for the metadata lookup, while quoted ones lose their
        // first and last characters and keep their case.
        if (!result.startsWith("\""))
            result = result.toUpperCase();
        else 
        {
            result = result.trim();
            result = result.substring(1, result.length() - 1);
        }
        return result;
    }

    /**
     * Splits a possibly schema-qualified table name into the parts getColumns needs; the schema
     * stays null when no dot lies outside quotes.
     */
    class GeneralTableName 
    {

        String generalTableName;
        String tableName;
        String schemaName;

        GeneralTableName(String name) 
        {
            generalTableName = name;
            // The name splits on its first dot outside double quotes into schema and table; a
            // quoted part is kept without its quotes, an unquoted part is uppercased.
            String parts[] = generalTableName.split("\\." + OUTSIDE_QUOTES, 2);
            if (parts.length > 1) 
            {
                schemaName = unquote(parts[0]);
                tableName = unquote(parts[1]);
            } 
            else
            {
                tableName = unquote(generalTableName);
            }
        }

        String unquote(String part) 
        {
            // Example: "s.\"My T\"" gives schema "S" and table "My T"; a part starting with a
            // quote loses its first and last characters without checking the closing quote.
            return part.startsWith("\"") ? part.substring(1, part.length() - 1) : part.toUpperCase();
        }

        String getTableName() 
        {
            return tableName;
        }

        String getSchemaName() 
        {
            return schemaName;
        }
    }
}
