package com.mirozo.jdbc2;

import com.mirozo.KBConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.largeobject.LargeObject;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Base for a Blob backed by a server large object; the object is opened lazily on first access,
 * not in the constructor.
 */
public abstract class AbstractJdbc2Blob implements Blob
{
  public AbstractJdbc2Blob(KBConnection conn, int oid) throws SQLException
  {
    this.oid = oid;
    synchronized (conn)
    {
      largeObjectManager = conn.getLargeObjectAPI();
    }
    connection = (AbstractJdbc1Connection) conn;
  }

  /*
   * For a BLOB, return the lenght in bytes
   * @return length in byte
   * @exception SQLException if a database-access error occurs.
   */
  public long length() throws SQLException
  {
    checkState();
    return lo.size();
  }

  // ** JDBC 2 Extensions **

  /*
   * @return an InputStream from the LargeObject
   * @exception SQLException if a database-access error occurs.
   */
  public InputStream getBinaryStream() throws SQLException
  {
    checkState();
    lo.seek(0);
    return lo.getInputStream();
  }

  /*
   * For BLOBS much like substr for SBLOBS
   * @param pos starting position for get
   * @return byte[] array
   * @exception SQLException if a database-access error occurs.
   */
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    checkState();
    // seek relative to the start of the large object
    lo.seek((int) pos - 1, LargeObject.SEEK_SET);
    return lo.read(length);
  }

  /*
   * @param start the position to start the seach
   * @param pattern the data to search for
   * @return long position where the patterm begins in Blob
   * @exception SQLException if a database-access error occurs.
   */
  public long position(byte[] pattern, long start) throws SQLException
  {
    checkState();
    // The search runs with a 0-based start, and the result is shifted back to 1-based, so a match
    // at offset 4 is reported as 5.
    return oneBased(lo.position(pattern, start - 1));
  }

  /** A 0-based offset as a 1-based position; -1 (absent) stays -1. */
  static long oneBased(long offset)
  {
    return offset < 0 ? -1 : offset + 1;
  }

  /*
   * Much like position for strings this method searches the
   * LargeObject for the position that pattern starts
   * @param start the position to start the seach
   * @param pattern blob of the data to search for
   * @return long position where the patterm begins in Blob
   * @exception SQLException if a database-access error occurs.
   */
  public long position(Blob pattern, long start) throws SQLException
  {
    checkState();
    
    // A pattern of this class already has a large object to search with, so no temporary copy is
    // needed.
    if(pattern instanceof AbstractJdbc2Blob){
       ((AbstractJdbc2Blob)pattern).checkState();
       return oneBased(lo.position(((AbstractJdbc2Blob)pattern).lo, start - 1));
    }
    
    long position = -1;
    try{
      // Any other Blob is copied into a temporary large object so the server-side search can use
      // it; it is deleted afterwards.
      LargeObject tempLargeObject = createTempLargeObject(pattern);
      // Any failure while copying, searching or deleting surfaces as a single generic error; the
      // temporary object is deleted also when the search fails.
      try{
        position = oneBased(lo.position(tempLargeObject, start - 1));
      }finally{
        deleteTempLargeObject(tempLargeObject);
      }
    }catch(Exception ex){
      throw new KSQLException("kingbase.unusual");
    }
    return position;
  }
  
  

  /*
   * Close and Release resources, before GC
   */
  public void close()
  {
    try
    {
      if (lo != null)
      {
        lo.close();
        // Clearing the flag makes the next access reopen the object through checkState.
        isOpened = false;
        lo = null;
      }
    }
    catch (Exception ex)
    {
      // ignore
    }
  }

  protected void finalize() throws Throwable
  {
    close();
    super.finalize();
  }

  private AbstractJdbc1Connection connection = null;
  private LargeObject createTempLargeObject(Blob blob) throws SQLException{
    LargeObject lob = null;
    
    InputStream inputStream = blob.getBinaryStream();
    LargeObjectManager lom = connection.getLargeObjectAPI();
    lob = lom.openLargeObject(lom.create());

    OutputStream outputStream = lob.getOutputStream();
    byte[] buf = new byte[4096];
    int bytesRemaining;
    try{
      // The copy is bounded by the blob's length, so bytes the stream yields past that length are
      // never written; a zero length stops before the first write.
      bytesRemaining = (int)blob.length();
      int numRead = inputStream.read(buf, 0, Math.min(buf.length, bytesRemaining));
      while (numRead != -1 && bytesRemaining > 0)
      {
          bytesRemaining -= numRead;

          if (numRead == buf.length)
          {
              // A full buffer is written whole, and a partial read writes only the bytes actually
              // read.
              outputStream.write(buf);
          }
          else
          {
              outputStream.write(buf, 0, numRead);
          }
          numRead = inputStream.read(buf, 0, Math.min(buf.length, bytesRemaining));
      }
      // Closing both streams ends their extra descriptors; the copy is complete before the search.
      outputStream.close();
      inputStream.close();
    }catch(IOException ex){
      // A copy that fails is not searched, and its temporary object is deleted.
      deleteTempLargeObject(lob);
      throw new SQLException();
    }
    return lob;
  }
  
  private void deleteTempLargeObject(LargeObject lob) throws SQLException{
    try{
      LargeObjectManager lom = connection.getLargeObjectAPI();
      lom.delete(lob.getOID());
    }catch(Exception ex){
      throw new SQLException("delete temp large object exception");
    }
  }
  
  protected int oid;
  protected boolean isOpened = false;
  protected LargeObject lo;
  protected LargeObjectManager largeObjectManager = null;
  
  
  protected void checkState() throws SQLException
  {
    // Opening a large object needs an open transaction, which beginLargeObject begins in autocommit
    // mode; the connection lock keeps this and the open from interleaving with other users of the
    // connection. The open object joins the connection's list, to be closed at the commit.
    if (!isOpened)
    {
      synchronized(connection){
        connection.beginLargeObject();
        lo = largeObjectManager.openLargeObject(oid);
        isOpened = true;
        connection.produceLargeObject(this);
      }
    }
  }
}
