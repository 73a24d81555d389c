/*
 * Keeps a query's rows in memory, each a byte[][] of the server's text values, and turns them into
 * Java values through the getters; it also carries the command's status string, update count,
 * inserted OID and a chain of further results. Every cursor move ends in moveTo, which picks a row
 * from rows and drops any pending edits. next() can bring in more rows from the statement's server
 * cursor with FETCH once setSource has set a fetch size. When setSource names a table, the last
 * column is the row's ctid; the update methods gather values, and updateRow, insertRow, deleteRow
 * and refreshRow send SQL matched on that ctid, putting the row the server returns back into rows.
 */
package com.mirozo.jdbc2;

import com.mirozo.Driver;
import com.mirozo.core.BaseConnection;
import com.mirozo.core.BaseResultSet;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.core.QueryExecutor;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.util.KSQLException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.stream.IntStream;

/**
 * A result set over rows held in memory, each a byte[][] of the server's text values, with the
 * getters that convert them, cursor moves, and the status of the command that made it.
 */
public abstract class AbstractJdbc2ResultSet implements BaseResultSet
{
  /**
   * Null when there is no statement; encoding() then falls back to UTF-8.
   */
  protected BaseConnection connection;
  protected Statement statement;
  protected Field[] fields;
  /**
   * Each element is one byte[][] row with a null entry for SQL NULL; while a cursor is read it
   * holds only the current batch, and close sets it to null, which checkClosed treats as closed.
   */
  protected Vector rows;
  /**
   * Null before the first row, after the last, and on the insert row until insertRow stores one.
   */
  protected byte[][] this_row;
  /**
   * Index into rows: -1 before the first row, rows.size() after the last.
   */
  protected int current_row = -1;
  protected boolean wasNullFlag;
  /**
   * Count of rows in batches already passed, so getRow keeps counting across FETCHes; reInit
   * leaves it as it is.
   */
  protected int fetchPosition;
  /**
   * True exactly when setSource named a table, that is, when the last column is the row locator.
   */
  protected boolean isOidAdded;
  protected String status;
  protected int updateCount;
  protected long insertOID;
  protected boolean isClosed;
  /**
   * Next result of the same execution; append walks and extends this chain.
   */
  private BaseResultSet next;

  /**
   * A null statement is accepted; the connection is taken only through the statement, cast to
   * AbstractJdbc1Statement.
   */
  public AbstractJdbc2ResultSet(BaseStatement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
  {
    this.statement = statement;
    if (statement != null)
      this.connection = (BaseConnection) ((AbstractJdbc1Statement) statement).getConnection();
    reInit(fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  /**
   * Puts the cursor before the first row of the new tuples; fetchPosition, table, fetchRows and
   * the pending edits are left unchanged.
   */
  public void reInit(Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
  {
    this.fields = fields;
    this.rows = tuples;
    this.status = status;
    this.updateCount = updateCount;
    this.insertOID = insertOID;
    this.this_row = null;
    this.current_row = -1;
  }

  public Field[] getFields()
  {
    return fields;
  }

  public Vector getRows()
  {
    return rows;
  }

  /**
   * A result with null fields carries only a command status and count, with no rows to read.
   */
  public boolean reallyResultSet()
  {
    return fields != null;
  }

  public int getResultCount()
  {
    return updateCount;
  }

  public String getStatusString()
  {
    return status;
  }

  public long getLastOID()
  {
    return insertOID;
  }

  public BaseResultSet getNext()
  {
    return next;
  }

  /**
   * Walks the next links recursively to the end, so results stay in the order they were appended.
   */
  public void append(BaseResultSet rs)
  {
    if (next == null)
      next = rs;
    else
      next.append(rs);
  }

  public boolean getIsOidAdded()
  {
    return isOidAdded;
  }

  public Statement getStatement() throws SQLException
  {
    return statement;
  }

  // ---- moving ----

  /**
   * Reading a cursor, the next fetchRows rows are fetched when those in hand are used up; a
   * short fetch closes the cursor.
   */
  public boolean next() throws SQLException
  {
    checkClosed();
    // A fetch is considered only when the move would pass the last row in hand and the statement's
    // current result is still this one.
    if (current_row + 1 >= rows.size() && readsCursor()) {
      // A full batch means the cursor may hold more. fetchPosition grows by the batch size first
      // so getRow stays continuous; for example, with fetchRows 50 and current_row 49, the FETCH
      // asks for 50 more and fetchPosition becomes 50.
      if (rows.size() == fetchRows) {
        fetchPosition += rows.size();
        QueryExecutor.execute(new String[] {"FETCH FORWARD " + fetchRows + " FROM " + ((AbstractJdbc1Statement) statement).getCursorName()}, null, this);
      }
      // A batch shorter than fetchRows, whether the first one or one just fetched, means the
      // cursor is spent. Closing it zeroes fetchRows, so later calls only move within the rows in
      // hand; for example, a FETCH that brings 20 rows closes the cursor, those 20 are read, and
      // then next returns false.
      if (rows.size() < fetchRows)
        closeCursor();
    }
    // current_row + 1 is read only after any FETCH, so the move works on the row list as the FETCH
    // left it.
    return moveTo(current_row + 1);
  }

  private boolean readsCursor()
  {
    // Identity check on the statement's result field: once the statement holds another result,
    // this one no longer fetches from or closes the cursor.
    return fetchRows > 0 && ((AbstractJdbc1Statement) statement).result == this;
  }

  private void closeCursor() throws SQLException
  {
    ((AbstractJdbc1Statement) statement).closeCursor();
    // Zeroing turns readsCursor off, so neither next nor close touches the cursor again.
    fetchRows = 0;
  }

  /** Moves to a 0-based row of those in hand; a row outside them leaves the cursor before or after them. */
  protected boolean moveTo(int row) throws SQLException
  {
    checkClosed();
    // The subclass drops what it kept of the row being left, before the row changes.
    releaseSource();
    onInsertRow = false;
    // Any move drops values set by the update methods and leaves the insert row, so edits must be
    // stored before moving.
    updates.clear();
    if (row < 0 || row >= rows.size()) {
      // Out-of-range targets clamp to before first or after last; with 3 rows, moveTo(7) sets
      // current_row to 3, so a following previous() lands on row 2.
      current_row = row < 0 ? -1 : rows.size();
      this_row = null;
      return false;
    }
    current_row = row;
    this_row = (byte[][]) rows.elementAt(row);
    return true;
  }

  protected void checkScrollable() throws SQLException
  {
    // A result set without a statement counts as scrollable.
    if (statement != null && statement.getResultSetType() == ResultSet.TYPE_FORWARD_ONLY)
      throw new KSQLException("kingbase.res.forwardonly");
  }

  public boolean absolute(int index) throws SQLException
  {
    checkScrollable();
    // A negative index counts from the end: with 5 rows, absolute(-1) goes to row 4 and
    // absolute(-6) to before first; absolute(0) becomes moveTo(-1), before first.
    return moveTo(index < 0 ? rows.size() + index : index - 1);
  }

  public boolean relative(int rows) throws SQLException
  {
    checkScrollable();
    // Counts from where the cursor stands; from before first (-1), relative(1) reaches row 0.
    return moveTo(current_row + rows);
  }

  public boolean first() throws SQLException
  {
    checkScrollable();
    return moveTo(0);
  }

  public boolean last() throws SQLException
  {
    checkScrollable();
    return moveTo(rows.size() - 1);
  }

  public boolean previous() throws SQLException
  {
    checkScrollable();
    return moveTo(current_row - 1);
  }

  public void beforeFirst() throws SQLException
  {
    checkScrollable();
    moveTo(-1);
  }

  public void afterLast() throws SQLException
  {
    checkScrollable();
    moveTo(rows.size());
  }

  public boolean isBeforeFirst() throws SQLException
  {
    checkClosed();
    // On an empty result these four all give false, wherever current_row is.
    return current_row < 0 && rows.size() > 0;
  }

  public boolean isAfterLast() throws SQLException
  {
    checkClosed();
    return current_row >= rows.size() && rows.size() > 0;
  }

  public boolean isFirst() throws SQLException
  {
    checkClosed();
    return current_row == 0 && rows.size() > 0;
  }

  public boolean isLast() throws SQLException
  {
    checkClosed();
    return current_row == rows.size() - 1 && rows.size() > 0;
  }

  public int getRow() throws SQLException
  {
    checkClosed();
    // Counts from 1 across batches: with fetchPosition 50 and current_row 4 it gives 55; 0 when
    // there is no current row, including on the insert row before insertRow.
    return this_row == null ? 0 : fetchPosition + current_row + 1;
  }

  public int getType() throws SQLException
  {
    return statement.getResultSetType();
  }

  public int getConcurrency() throws SQLException
  {
    return statement.getResultSetConcurrency();
  }

  public int getFetchSize() throws SQLException
  {
    return statement.getFetchSize();
  }

  public void close() throws SQLException
  {
    // The server cursor is closed only while this result set still reads it.
    if (readsCursor())
      closeCursor();
    isClosed = true;
    // Nulling rows makes every later checkClosed throw, even where only isClosed is read.
    rows = null;
    this_row = null;
  }

  public boolean isClosed()
  {
    return isClosed;
  }

  protected void checkClosed() throws SQLException
  {
    if (isClosed || rows == null)
      throw new KSQLException("kingbase.res.closed");
  }

  public SQLWarning getWarnings() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void clearWarnings() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public int findColumn(String columnName) throws SQLException
  {
    // Compares without case and returns the first match as a 1-based index.
    for (int i = 0; i < fields.length; i++)
      if (fields[i].getName().equalsIgnoreCase(columnName))
        return i + 1;
    throw new KSQLException("kingbase.res.colname", columnName);
  }

  // ---- reading values ----

  /** The value's bytes, or null (wasNull) for SQL NULL. */
  protected byte[] value(int columnIndex) throws SQLException
  {
    checkClosed();
    // Also thrown on the insert row before insertRow, since this_row is null there.
    if (this_row == null)
      throw new KSQLException("kingbase.res.norow");
    if (columnIndex < 1 || columnIndex > fields.length)
      throw new KSQLException("kingbase.res.colrange");
    byte[] v = this_row[columnIndex - 1];
    // Each read through value() resets the flag, so wasNull speaks only of the last column read.
    wasNullFlag = v == null;
    return v;
  }

  private Charset encoding() throws SQLException
  {
    // With no connection, bytes are read as UTF-8.
    return connection == null ? Charset.forName("UTF-8") : connection.getEncoding();
  }

  public boolean wasNull() throws SQLException
  {
    return wasNullFlag;
  }

  public String getString(int columnIndex) throws SQLException
  {
    byte[] v = value(columnIndex);
    return v == null ? null : new String(v, encoding());
  }

  private String getTrimmedString(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    return s == null ? null : s.trim();
  }

  private SQLException badValue(String s)
  {
    return new KSQLException("kingbase.res.badvalue", s);
  }

  public boolean getBoolean(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    // NULL and any other text, such as "f", "no" or "2", give false.
    return s != null && (s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true") || s.equals("1")
                         || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on"));
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    // Narrows the long, so 300 becomes 44; getShort and getInt narrow the same way.
    return (byte) getLong(columnIndex);
  }

  public short getShort(int columnIndex) throws SQLException
  {
    return (short) getLong(columnIndex);
  }

  public int getInt(int columnIndex) throws SQLException
  {
    return (int) getLong(columnIndex);
  }

  public long getLong(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    if (s == null)
      return 0;
    try {
      // Plain integers take this fast path; text like "3.7" fails it and goes through BigDecimal.
      return Long.parseLong(s);
    } catch (NumberFormatException e) {
      try {
        // longValue drops the fraction toward zero: "3.7" gives 3 and "-3.7" gives -3; text that
        // is no number at all ends in badValue.
        return new BigDecimal(s).longValue();
      } catch (NumberFormatException e2) {
        throw badValue(s);
      }
    }
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    return (float) getDouble(columnIndex);
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    try {
      // NULL gives 0, so only wasNull tells it apart from a stored zero.
      return s == null ? 0 : Double.parseDouble(s);
    } catch (NumberFormatException e) {
      throw badValue(s);
    }
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    try {
      return s == null ? null : new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw badValue(s);
    }
  }

  /** The value with the given scale; -1 keeps its own. */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    BigDecimal v = getBigDecimal(columnIndex);
    // Rounds half up, so 2.345 at scale 2 gives 2.35; a negative scale returns the value as read.
    return v == null || scale < 0 ? v : v.setScale(scale, RoundingMode.HALF_UP);
  }

  /** A bytea value comes in its hex form and is decoded; any other value gives its bytes. */
  public byte[] getBytes(int columnIndex) throws SQLException
  {
    byte[] v = value(columnIndex);
    // Only a column of type OID 17 whose text starts with \x is decoded; anything else comes back
    // as the raw bytes.
    if (v == null || fields[columnIndex - 1].getOID() != 17 || v.length < 2 || v[0] != '\\' || v[1] != 'x')
      return v;
    // Two hex digits per byte after the two-byte prefix, so the 6-byte text \x4142 gives 2 bytes,
    // 0x41 and 0x42.
    byte[] bytes = new byte[(v.length - 2) / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) (Character.digit(v[2 + 2 * i], 16) << 4 | Character.digit(v[3 + 2 * i], 16));
    return bytes;
  }

  public Date getDate(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    if (s == null)
      return null;
    // Exactly ten characters is a bare yyyy-mm-dd; longer text goes through getTimestamp, and its
    // time of day stays in the millis.
    if (s.length() == 10)
      return Date.valueOf(s);
    return new Date(getTimestamp(columnIndex).getTime());
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    if (s == null)
      return null;
    // A space at index 10 marks a date followed by a time, which getTimestamp reads in full.
    if (s.length() > 10 && s.charAt(10) == ' ')
      return new Time(getTimestamp(columnIndex).getTime());
    try {
      // The first eight characters are hh:mm:ss; a shorter or malformed value ends in badValue.
      Time t = Time.valueOf(s.substring(0, 8));
      if (s.length() > 9 && s.charAt(8) == '.') {
        int end = 9;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
          end++;
        // The digits after the dot are added as milliseconds: 10:15:30.250 gives "0.250", so 250
        // ms are added; the text after the last digit, such as a zone offset, is not read.
        t.setTime(t.getTime() + (long) (Double.parseDouble("0" + s.substring(8, end)) * 1000));
      }
      return t;
    } catch (RuntimeException e) {
      throw badValue(s);
    }
  }

  /** A timestamp with a time zone offset (+hh[:mm[:ss]]) is taken at that offset. */
  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    String s = getTrimmedString(columnIndex);
    if (s == null)
      return null;
    try {
      // A date alone becomes midnight in the JVM's default zone.
      if (s.length() == 10)
        return new Timestamp(Date.valueOf(s).getTime());
      int tz = -1;
      // The search starts at index 19, past the dashes of yyyy-mm-dd hh:mm:ss, so the first + or -
      // after that opens the zone offset.
      for (int i = 19; i < s.length() && tz < 0; i++)
        if (s.charAt(i) == '+' || s.charAt(i) == '-')
          tz = i;
      Timestamp ts = Timestamp.valueOf(tz < 0 ? s : s.substring(0, tz));
      if (tz < 0)
        return ts;
      String[] parts = s.substring(tz + 1).split(":");
      int offset = 0;
      // Hours, minutes and seconds fold into seconds: "+05:30" gives ((5)*60+30)*60 = 19800 and
      // "+05" gives 18000; a missing part counts as 0.
      for (int i = 0; i < 3; i++)
        offset = offset * 60 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
      if (s.charAt(tz) == '-')
        offset = -offset;
      int nanos = ts.getNanos();
      // valueOf read the wall clock in the default zone; adding that zone's offset gives the wall
      // clock as UTC millis, and subtracting the parsed offset gives the instant, so 12:00 at
      // +05:30 becomes 06:30 UTC.
      long local = ts.getTime() + TimeZone.getDefault().getOffset(ts.getTime());
      ts = new Timestamp(local - offset * 1000L);
      // new Timestamp(long) keeps only milliseconds, so the parsed nanos are put back.
      ts.setNanos(nanos);
      return ts;
    } catch (RuntimeException e) {
      throw badValue(s);
    }
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    // US-ASCII encoding replaces each character outside ASCII with '?'.
    return s == null ? null : new ByteArrayInputStream(s.getBytes(Charset.forName("US-ASCII")));
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    return s == null ? null : new ByteArrayInputStream(s.getBytes(Charset.forName("UTF-8")));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    // Goes through getBytes, so a bytea value arrives decoded.
    byte[] b = getBytes(columnIndex);
    return b == null ? null : new ByteArrayInputStream(b);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    String s = getString(columnIndex);
    return s == null ? null : new StringReader(s);
  }

  public String getString(String columnName) throws SQLException
  {
    return getString(findColumn(columnName));
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    return getBoolean(findColumn(columnName));
  }

  public byte getByte(String columnName) throws SQLException
  {
    return getByte(findColumn(columnName));
  }

  public short getShort(String columnName) throws SQLException
  {
    return getShort(findColumn(columnName));
  }

  public int getInt(String columnName) throws SQLException
  {
    return getInt(findColumn(columnName));
  }

  public long getLong(String columnName) throws SQLException
  {
    return getLong(findColumn(columnName));
  }

  public float getFloat(String columnName) throws SQLException
  {
    return getFloat(findColumn(columnName));
  }

  public double getDouble(String columnName) throws SQLException
  {
    return getDouble(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
  {
    return getBigDecimal(findColumn(columnName), scale);
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    return getBigDecimal(findColumn(columnName));
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    return getBytes(findColumn(columnName));
  }

  public Date getDate(String columnName) throws SQLException
  {
    return getDate(findColumn(columnName));
  }

  public Time getTime(String columnName) throws SQLException
  {
    return getTime(findColumn(columnName));
  }

  public Timestamp getTimestamp(String columnName) throws SQLException
  {
    return getTimestamp(findColumn(columnName));
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    return getAsciiStream(findColumn(columnName));
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException
  {
    return getUnicodeStream(findColumn(columnName));
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    return getBinaryStream(findColumn(columnName));
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
    return getCharacterStream(findColumn(columnName));
  }

  public Object getObject(String columnName) throws SQLException
  {
    return getObject(findColumn(columnName));
  }

  public java.sql.Blob getBlob(String columnName) throws SQLException
  {
    return getBlob(findColumn(columnName));
  }

  public java.sql.Clob getClob(String columnName) throws SQLException
  {
    return getClob(findColumn(columnName));
  }

  // ---- updating: each value is kept for updateRow or insertRow ----

  private String table;
  /**
   * Rows asked for per FETCH; 0 means no cursor is read. It is set only by setSource and zeroed
   * when the cursor closes.
   */
  private int fetchRows;
  /**
   * Pending values by 1-based column. The TreeMap keeps columns in ascending order, so list() and
   * store() walk them in the same order.
   */
  private final Map<Integer, Object> updates = new TreeMap<Integer, Object>();
  /**
   * Marks rows "u" or "i" by the identity of their array, so two rows with equal bytes still keep
   * separate marks.
   */
  private final Map<Object, String> changed = new IdentityHashMap<Object, String>();
  /**
   * True between moveToInsertRow and the next move.
   */
  private boolean onInsertRow;

  /**
   * Set by the statement: the table of an updatable result set, whose last column is then the
   * row locator ctid; and the rows each FETCH reads from the statement's cursor (0: no cursor).
   */
  public void setSource(String table, int fetchRows)
  {
    // The table text is put into the SQL as given, with no quoting.
    this.table = table;
    this.isOidAdded = table != null;
    this.fetchRows = fetchRows;
  }

  private void checkUpdatable() throws SQLException
  {
    checkClosed();
    if (table == null)
      throw new KSQLException("kingbase.res.notupdatable");
  }

  /** Updatable, and on the insert row or on a row of the result set, as asked. */
  private void checkRow(boolean insertRow) throws SQLException
  {
    checkUpdatable();
    // The mode asked for must match the cursor's mode; off the insert row there must also be a
    // current row.
    if (onInsertRow != insertRow || !insertRow && this_row == null)
      throw new KSQLException("kingbase.res.norow");
  }

  public void updateValue(int columnIndex, Object value) throws SQLException
  {
    // Passing the current mode leaves only the current-row check, so values can be set either on
    // the insert row or on a real row.
    checkRow(onInsertRow);
    // The upper bound leaves out the last column, the ctid locator: with 4 fields only columns 1
    // to 3 can be set.
    if (columnIndex < 1 || columnIndex >= fields.length)
      throw new KSQLException("kingbase.res.colrange");
    // A second value for the same column replaces the first.
    updates.put(columnIndex, value);
  }

  /** Each column's name put into form (%s), joined by commas. */
  private String list(Iterable<Integer> columns, String form)
  {
    StringBuilder s = new StringBuilder();
    for (Integer c : columns)
      s.append(s.length() == 0 ? "" : ", ").append(String.format(form, fields[c - 1].getName()));
    return s.toString();
  }

  private String allColumns()
  {
    // Lists every column, ctid included, so a RETURNING row comes back with its locator.
    return list(IntStream.rangeClosed(1, fields.length).boxed()::iterator, "\"%s\"");
  }

  /**
   * Runs sql with the pending values (when values) and then, off the insert row, the row's ctid
   * bound to its places; answers the row it returns.
   */
  private byte[][] store(String sql, boolean values) throws SQLException
  {
    PreparedStatement ps = connection.prepareBaseStatement(sql);
    try {
      int i = 0;
      // Values are bound in TreeMap order, the same order in which list() wrote their names.
      if (values)
        for (Object v : updates.values())
          ps.setObject(++i, v);
      // The ctid is always the last placeholder; it is read as text from the current row's last
      // column.
      if (!onInsertRow)
        ps.setString(++i, getString(fields.length));
      Vector r = ((BaseResultSet) ps.executeQuery()).getRows();
      // No row back means the ctid matched nothing; the pending values are kept, since clearing
      // comes only after this check.
      if (r.isEmpty())
        throw new KSQLException("kingbase.res.rowgone");
      updates.clear();
      return (byte[][]) r.elementAt(0);
    } finally {
      // The statement is closed on success and on failure alike.
      ps.close();
    }
  }

  /** Drops what a subclass keeps of the current row. */
  protected void releaseSource()
  {
  }

  private void setRow(byte[][] row, String mark)
  {
    // The old row's source is released before its array is replaced in rows.
    releaseSource();
    rows.setElementAt(row, current_row);
    this_row = row;
    // The mark is put on the new array, because the old array's mark does not carry over.
    changed.put(row, mark);
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    updateValue(columnIndex, null);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    updateValue(columnIndex, Boolean.valueOf(x));
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    updateValue(columnIndex, Byte.valueOf(x));
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    updateValue(columnIndex, Short.valueOf(x));
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    updateValue(columnIndex, Integer.valueOf(x));
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    updateValue(columnIndex, Long.valueOf(x));
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    updateValue(columnIndex, Float.valueOf(x));
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    updateValue(columnIndex, Double.valueOf(x));
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    updateValue(columnIndex, x);
  }

  public void updateNull(String columnName) throws SQLException
  {
    updateNull(findColumn(columnName));
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    updateBoolean(findColumn(columnName), x);
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    updateByte(findColumn(columnName), x);
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    updateShort(findColumn(columnName), x);
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    updateInt(findColumn(columnName), x);
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    updateLong(findColumn(columnName), x);
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    updateFloat(findColumn(columnName), x);
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    updateDouble(findColumn(columnName), x);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
  {
    updateBigDecimal(findColumn(columnName), x);
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    updateString(findColumn(columnName), x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException
  {
    updateBytes(findColumn(columnName), x);
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    updateDate(findColumn(columnName), x);
  }

  public void updateTime(String columnName, Time x) throws SQLException
  {
    updateTime(findColumn(columnName), x);
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException
  {
    updateTimestamp(findColumn(columnName), x);
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    updateObject(findColumn(columnName), x);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    updateObject(findColumn(columnName), x, scale);
  }

  /** The row then holds what the table stores; an UPDATE gives it a new ctid. */
  public void updateRow() throws SQLException
  {
    checkRow(false);
    // Nothing pending sends nothing. Otherwise the SQL reads, for example, UPDATE t SET "a" = ?
    // WHERE ctid = ? RETURNING with all columns, so the row takes the stored values and its new
    // ctid.
    if (!updates.isEmpty())
      setRow(store("UPDATE " + table + " SET " + list(updates.keySet(), "\"%s\" = ?") + " WHERE ctid = ? RETURNING " + allColumns(), true), "u");
  }

  /** The new row joins the result set at its end; the insert row then reads it as stored. */
  public void insertRow() throws SQLException
  {
    checkRow(true);
    // With no values set, the table's defaults fill the row.
    String into = updates.isEmpty() ? " DEFAULT VALUES" : " (" + list(updates.keySet(), "\"%s\"") + ") VALUES (" + list(updates.keySet(), "?") + ")";
    byte[][] row = store("INSERT INTO " + table + into + " RETURNING " + allColumns(), true);
    // Appended after the last row in hand; current_row is not changed and the cursor stays on the
    // insert row, where getters now read the stored row.
    rows.addElement(row);
    this_row = row;
    changed.put(row, "i");
  }

  /** The row leaves the result set; the cursor goes to the row before it. */
  public void deleteRow() throws SQLException
  {
    checkRow(false);
    // RETURNING ctid only lets store tell whether a row was hit; without one it throws and the row
    // stays.
    store("DELETE FROM " + table + " WHERE ctid = ? RETURNING ctid", false);
    rows.removeElementAt(current_row);
    // Deleting row 0 leaves the cursor before first.
    moveTo(current_row - 1);
  }

  public void refreshRow() throws SQLException
  {
    checkRow(false);
    // Passes the row's old mark so that rowUpdated and rowInserted keep their answers after the
    // array is swapped.
    setRow(store("SELECT " + allColumns() + " FROM " + table + " WHERE ctid = ?", false), changed.get(this_row));
  }

  public void cancelRowUpdates() throws SQLException
  {
    checkRow(false);
    // Only the pending values go; nothing is sent to the server.
    updates.clear();
  }

  public void moveToInsertRow() throws SQLException
  {
    checkUpdatable();
    updates.clear();
    onInsertRow = true;
    // With no row, getters throw norow until insertRow. current_row is kept for moveToCurrentRow.
    this_row = null;
  }

  /** Back from the insert row to the row the cursor was on. */
  public void moveToCurrentRow() throws SQLException
  {
    checkUpdatable();
    // Off the insert row this does nothing. A cursor that was before first or after last goes back
    // there, with no row.
    if (onInsertRow)
      moveTo(current_row);
  }

  public boolean rowUpdated() throws SQLException
  {
    checkClosed();
    // A null this_row is a valid key for IdentityHashMap and finds no mark, so the answer is
    // false.
    return "u".equals(changed.get(this_row));
  }

  public boolean rowInserted() throws SQLException
  {
    checkClosed();
    return "i".equals(changed.get(this_row));
  }

  /** A deleted row leaves the result set, so the current row never is one. */
  public boolean rowDeleted() throws SQLException
  {
    checkClosed();
    return false;
  }

  // ---- what no job of the driver needs ----

  public Array getArray(String name) throws SQLException
  {
    // From here to the end, every method throws whatever Driver.notImplemented() builds and
    // ignores its arguments.
    throw Driver.notImplemented();
  }

  public Array getArray(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /**
   * The statement's cursor name, used by next for FETCH, is not exposed here.
   */
  public String getCursorName() throws SQLException
  {
    throw Driver.notImplemented();
  }

  /**
   * The Calendar forms of the date, time and timestamp getters throw; only the forms without a
   * Calendar parse values.
   */
  public Date getDate(int index, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Date getDate(String name, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public int getFetchDirection() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public int getHoldability() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Reader getNCharacterStream(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Reader getNCharacterStream(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public NClob getNClob(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public NClob getNClob(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public String getNString(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public String getNString(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Object getObject(String name, Map<String, Class<?>> map) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Object getObject(int index, Map<String, Class<?>> map) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public <T> T getObject(int index, Class<T> type) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public <T> T getObject(String name, Class<T> type) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Ref getRef(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Ref getRef(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public RowId getRowId(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public RowId getRowId(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public SQLXML getSQLXML(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public SQLXML getSQLXML(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Time getTime(int index, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Time getTime(String name, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Timestamp getTimestamp(int index, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Timestamp getTimestamp(String name, Calendar cal) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void setFetchDirection(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /**
   * Paging comes only from the fetchRows given to setSource; this setter does not change it.
   */
  public void setFetchSize(int index) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /**
   * Stream, Blob, Clob, NClob, RowId and SQLXML updates throw, so pending values can only be set
   * through the plain update methods above.
   */
  public void updateAsciiStream(int index, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateAsciiStream(String name, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateAsciiStream(int index, InputStream stream, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateAsciiStream(String name, InputStream stream, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateAsciiStream(int index, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateAsciiStream(String name, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(String name, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(String name, InputStream stream, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(String name, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(int index, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(int index, InputStream stream, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBinaryStream(int index, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBlob(int index, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBlob(String name, InputStream stream) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBlob(int index, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateBlob(String name, InputStream stream, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(String name, Reader reader, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(String name, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(int index, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(int index, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(int index, Reader reader, int length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateCharacterStream(String name, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateClob(String name, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateClob(int index, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateClob(String name, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateClob(int index, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNCharacterStream(int index, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNCharacterStream(String name, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNCharacterStream(String name, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNCharacterStream(int index, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(String name, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(int index, Reader reader) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(int index, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(int index, NClob x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(String name, NClob x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNClob(String name, Reader reader, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNString(int index, String str) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateNString(String name, String str) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateRowId(String name, RowId x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateRowId(int index, RowId x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateSQLXML(String name, SQLXML x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateSQLXML(int index, SQLXML x) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /**
   * Wrapper calls throw rather than answering, so unwrap cannot reach the driver class.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
