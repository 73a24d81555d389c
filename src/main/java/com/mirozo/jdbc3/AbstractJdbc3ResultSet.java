/*
 * Provides the JDBC 3 result-set layer. getObject maps a column's SQL type code to a Java object.
 * Blob and Clob updates go through the inherited updateValue, while URL, Ref and Array access
 * throws not-implemented. Blob and Clob values read from the current row are cached per column in
 * largeObjectList and largeObjectBit. releaseSource drops that cache before every cursor move,
 * before insertRow, after updateRow and on close. close picks one of two paths by server version;
 * the path below 40100 also releases the statement's declared cursor on the server.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.jdbc2.AbstractJdbc2ResultSet;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Vector;

public abstract class AbstractJdbc3ResultSet extends AbstractJdbc2ResultSet
{
  public AbstractJdbc3ResultSet(BaseStatement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
  {
    super(statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
  }

  public URL getURL(int i)
    throws SQLException
  {
    throw Driver.notImplemented();
  }

  public URL getURL(String columnName)
    throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateRef(int columnIndex, Ref x)
    throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void updateRef(String columnName, Ref x) throws SQLException {
    throw Driver.notImplemented();
  }

  /**
   * Stores the Blob object as the pending value for the 1-based column, with no server version
   * check, unlike updateClob. fields[columnIndex - 1] is read only when debug output is on.
   */
  public void updateBlob(int columnIndex, Blob x) throws SQLException {
    if (Driver.isDebug) {
      Driver.debug("in update String " + this.fields[(columnIndex - 1)].getName() + " = " + x);
    }
    updateValue(columnIndex, x);
  }

  public void updateBlob(String columnName, Blob x) throws SQLException {
    updateBlob(findColumn(columnName), x);
  }

  /**
   * Below server version 40100, Clob updates are refused with not-implemented before anything else
   * runs.
   */
  public void updateClob(int columnIndex, Clob x) throws SQLException {
    if(((AbstractJdbc1Connection)this.connection).getDatabaseVersion() < 40100)
      throw Driver.notImplemented();
    if (Driver.isDebug) {
      Driver.debug("in update String " + this.fields[(columnIndex - 1)].getName() + " = " + x);
    }
    updateValue(columnIndex, x);
  }

  public void updateClob(String columnName, Clob x)
    throws SQLException
  {
    // The same version check runs before findColumn, so on an older server the name is never
    // looked up.
    if(((AbstractJdbc1Connection)this.connection).getDatabaseVersion() < 40100)
      throw Driver.notImplemented();
    updateClob(findColumn(columnName), x);
  }

  public void updateArray(int columnIndex, Array x) throws SQLException {
    throw Driver.notImplemented();
  }

  public void updateArray(String columnName, Array x) throws SQLException {
    throw Driver.notImplemented();
  }
  /**
   * The null test reads the raw cell before the type switch, so a SQL NULL returns null with
   * wasNullFlag true whatever the column type. A missing Field entry is also reported as NULL.
   */
  public Object getObject(int columnIndex) throws SQLException {
    this.wasNullFlag = (this.this_row[(columnIndex - 1)] == null);
    if (this.wasNullFlag) {
      return null;
    }
    Field field = this.fields[(columnIndex - 1)];

    if (field == null) {
      this.wasNullFlag = true;
      return null;
    }

    switch (field.getSQLType())
    {
    case Types.TINYINT:
      return new Byte(getByte(columnIndex));

    case Types.SMALLINT:
      return new Short(getShort(columnIndex));

    case Types.INTEGER:
      return new Integer(getInt(columnIndex));

    case Types.BIGINT:
      return new Long(getLong(columnIndex));

    case Types.REAL:
      return new Float(getFloat(columnIndex));

    case Types.DOUBLE:
      return new Double(getDouble(columnIndex));

    case Types.NUMERIC:
      // The scale comes from the type modifier. A modifier of -1 passes -1 through; otherwise the
      // scale is (mod - 4) & 0xFFFF, since - binds tighter than &. For example, mod 655366 gives
      // 655362 & 0xFFFF = 2.
      return getBigDecimal(columnIndex, (field.getMod() == -1) ? -1 : field.getMod() - 4 & 0xFFFF);

    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      return getString(columnIndex);

    case Types.VARBINARY:
    case Types.BINARY:
    case Types.LONGVARBINARY:
      return getBytes(columnIndex);

    case Types.DATE:
      return getDate(columnIndex);

    case Types.TIME:
      return getTime(columnIndex);

    case Types.TIMESTAMP:
      return getTimestamp(columnIndex);

    case Types.BIT:
    case Types.BOOLEAN:
      return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;

    case Types.CLOB:
      return getClob(columnIndex);

    case Types.ARRAY:
      return getArray(columnIndex);

    case Types.BLOB:
      return getBlob(columnIndex);
    }

    // Type codes without a case fall back to the server type name. INTERVAL types (leading spaces
    // trimmed, prefix case-sensitive) and "unknown" (any case) come back as text. Every other type
    // goes to the connection's getObject with the type name and the text value.
    String type = field.getPGType();

    if ((type != null) && (type.trim().startsWith("INTERVAL"))) {
      return getString(columnIndex);
    }
    if ((type != null) && type.equalsIgnoreCase("unknown"))
    {
      return getString(columnIndex);
    }

    return this.connection.getObject(field.getPGType(), getString(columnIndex));
  }
  
  /**
   * Holds one slot per column number, so index 0 stays empty. It is sized to columns + 1 on first
   * use and set to null again by closeBlobAndClob.
   */
  protected ArrayList largeObjectList = null;

  /**
   * Bit n is set once column n's object is stored, which tells a cached slot from an empty one.
   */
  protected BitSet largeObjectBit = null;

  // Caches the Blob/Clob objects of the current row, indexed by column number
  protected Object getLargeObjectFromList(int columnIndex,int largeObjectType) throws SQLException {
    // Rebuilt when either structure is null or the list is empty. Pre-filling with nulls lets
    // set(columnIndex) work for any column up to the count; for example, 3 columns give slots
    // 0..3.
    if(largeObjectBit ==null || largeObjectList==null || largeObjectList.size()==0)
    {
      // pre-fill the list so that every column index has a slot
      int columnNum = this.getMetaData().getColumnCount();
      largeObjectBit = new BitSet(columnNum+1);
      largeObjectList = new ArrayList(columnNum+1);
      for(int i=0; i<=columnNum;i++)
      {
      	largeObjectList.add(null);
      }

    }
    
    // A second call for the same column in the same row returns the very same object rather than
    // opening another.
    if(largeObjectBit.get(columnIndex))
    	return largeObjectList.get(columnIndex);

    Object obj = null;
    // Any type other than Types.BLOB, including CLOB, builds a Clob.
    if (largeObjectType == Types.BLOB) {
      // The cell holds an integer large-object id, and getInt reads it. The object registers with
      // the connection when it is opened.
      obj = new	Jdbc3Blob(this.connection, getInt(columnIndex));
    } else {
      obj = new Jdbc3Clob(this.connection, getInt(columnIndex));
    }
    largeObjectList.set(columnIndex,obj);
    largeObjectBit.set(columnIndex);

    return obj;
  }

  /**
   * Only drops references; the cached objects are not closed here. Both fields become null, so the
   * next read rebuilds the list from the metadata column count. Any exception during clearing is
   * swallowed.
   */
  protected void closeBlobAndClob() {
    try {
      if ((this.largeObjectList != null) && (this.largeObjectList.size() > 0))
      {
        this.largeObjectList.clear();
        this.largeObjectBit.clear();
        this.largeObjectList = null;
        this.largeObjectBit = null;
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    return super.getAsciiStream(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    return super.getBinaryStream(columnIndex);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    return super.getUnicodeStream(columnIndex);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    return super.getCharacterStream(columnIndex);
  }

  /**
   * Runs before each cursor move and on close, so cached Blob and Clob objects belong only to the
   * row they were read from.
   */
  protected void releaseSource()
  {
    closeBlobAndClob();
  }

  public boolean next() throws SQLException
  {
    // The cache is released before moving, so even a next that returns false leaves it empty.
    releaseSource();
    return super.next();
  }

  public void close()
    throws SQLException
  {
	  // Servers at 40100 or above only release the cache before the inherited close. Older servers
	  // first tear down the rows and any declared cursor.
	  if(((AbstractJdbc1Connection)this.connection).getDatabaseVersion() >= 40100)
		  closeSV4();
	  else
		  closeSV3();
  }
  
  private void closeSV4()
    throws SQLException
  {
    releaseSource();
    super.close();
  }
  
  private void closeSV3()
    throws SQLException
  {
	releaseSource();
	// Because rows is set to null on the first call, a repeated close only marks it closed again.
	if(rows != null)
	{
		rows = null;
		this_row = null;
		// The statement's result reference is cleared, and any cursor it declared is closed on the
		// server by name. Resetting isDeclared keeps a later close from sending the command again.
		if(statement != null)
		{
			((AbstractJdbc1Statement)statement).result = null;
			if(((AbstractJdbc3Statement)statement).isDeclared)
			{
				((AbstractJdbc1Connection)connection).execSQL("close " + ((Jdbc3Statement)statement).getCursorName());
				((AbstractJdbc3Statement)statement).isDeclared = false;
			}
		}
	}
	super.close();
  }

  public synchronized void updateRow()
    throws SQLException
  {
    // The cache is cleared after the row is written, so Blob or Clob objects read before updateRow
    // are not served afterwards.
    super.updateRow();
    releaseSource();
  }

  public synchronized void insertRow()
    throws SQLException
  {
    // insertRow releases first, the opposite order to updateRow.
    releaseSource();
    super.insertRow();
  }

  public boolean first() throws SQLException
  {
    releaseSource();
    return super.first();
  }

  public void beforeFirst() throws SQLException
  {
    releaseSource();
    super.beforeFirst();
  }

  public boolean previous() throws SQLException
  {
    releaseSource();
    return super.previous();
  }

  public boolean last() throws SQLException
  {
    releaseSource();
    return super.last();
  }

  public void afterLast() throws SQLException
  {
    releaseSource();
    super.afterLast();
  }

  public boolean relative(int rows) throws SQLException
  {
    releaseSource();
    return super.relative(rows);
  }

  public boolean absolute(int index) throws SQLException
  {
    releaseSource();
    return super.absolute(index);
  }

/**
 * Sets the inherited fetchPosition directly with no range check; getFetchPosition returns the same
 * value.
 */
public void setFetchPosition(int beginPos)
  {
    fetchPosition = beginPos;
  }

  public int getFetchPosition()
  {
    return fetchPosition;
  }
}
