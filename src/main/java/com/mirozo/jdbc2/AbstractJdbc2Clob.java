package com.mirozo.jdbc2;

import com.mirozo.Driver;
import com.mirozo.KBConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.largeobject.CharLargeObject;
import com.mirozo.largeobject.ClobInputStream;
import com.mirozo.largeobject.ClobReader;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Base for a Clob backed by a server large object holding the text in the connection's encoding.
 * The object is opened on first access; positions and lengths count characters.
 */
public abstract class AbstractJdbc2Clob implements Clob
{
  protected KBConnection conn;
  protected CharLargeObject lo;
  private int oid;

  public AbstractJdbc2Clob(KBConnection conn, int oid)
  {
    this.conn = conn;
    this.oid = oid;
  }

  /** Opens the object inside a transaction and lists it, as AbstractJdbc2Blob does. */
  protected void checkState() throws SQLException
  {
    if (lo == null || lo.isClosed()) {
      synchronized (conn) {
        AbstractJdbc1Connection connection = (AbstractJdbc1Connection) conn;
        connection.beginLargeObject();
        lo = connection.getLargeObjectAPI().openCharLargeObject(oid);
        connection.produceLargeObject(this);
      }
    }
  }

  /** A new descriptor at the start, for a stream whose close leaves lo open. */
  private CharLargeObject open() throws SQLException
  {
    checkState();
    return conn.getLargeObjectAPI().openCharLargeObject(oid);
  }

  protected String text() throws SQLException
  {
    checkState();
    return new String(lo.readAll(), conn.getEncoding());
  }

  /** Where the character position pos (1-based) starts in the object's bytes. */
  protected int byteOffset(long pos) throws SQLException
  {
    return byteOffset(text(), pos);
  }

  /** The same in text already read, so a writer reads the object once. */
  protected int byteOffset(String text, long pos) throws SQLException
  {
    return text.substring(0, (int) pos - 1).getBytes(conn.getEncoding()).length;
  }

  public long length() throws SQLException
  {
    return text().length();
  }

  public String getSubString(long pos, int length) throws SQLException
  {
    String text = text();
    return text.substring((int) pos - 1, Math.min(text.length(), (int) pos - 1 + length));
  }

  public Reader getCharacterStream() throws SQLException
  {
    return new ClobReader(open(), conn.getEncoding().name());
  }

  public InputStream getAsciiStream() throws SQLException
  {
    return new ClobInputStream(open());
  }

  /** 1-based, as Blob.position; -1 when absent. */
  public long position(String searchstr, long start) throws SQLException
  {
    return AbstractJdbc2Blob.oneBased(text().indexOf(searchstr, (int) start - 1));
  }

  public long position(Clob searchstr, long start) throws SQLException
  {
    return position(searchstr.getSubString(1, (int) searchstr.length()), start);
  }

  /** Closes the object; the next access reopens it. */
  public void close()
  {
    if (lo != null) {
      try {
        lo.close();
      } catch (SQLException e) {
        // the descriptor ends with its transaction anyway
      }
      lo = null;
    }
  }

  public void free() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Reader getCharacterStream(long pos, long length) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
