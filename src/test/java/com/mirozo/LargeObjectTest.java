/*
 * Tests Blob and Clob columns of table lob, which setUp fills with two rows. Row 1 holds a 20-byte
 * ASCII blob and a clob of mixed Chinese and ASCII; row 2 holds short values. Each test reads a
 * row through row(id), takes its Blob or Clob, and reads or writes through it. Changes go to the
 * stored object and are checked after commit or after reconnecting, and read turns the first chunk
 * of a stream into UTF-8 text.
 */
package com.mirozo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Blob and Clob columns (large-object ids): bound with setBlob/setClob, read back and changed
 * through the driver's Blob and Clob.
 */
public class LargeObjectTest extends DriverTestCase
{
  /**
   * Mixes multi-byte and ASCII characters, so lengths and positions must count characters, not
   * bytes.
   */
  private static final String CHINESE = "中文 text 汉字";

  protected void setUp() throws Exception
  {
    super.setUp();
    exec("drop table if exists lob", "create table lob(id int primary key, b blob, c clob)");
    PreparedStatement ps = con.prepareStatement("insert into lob values (?, ?, ?)");
    ps.setInt(1, 1);
    ps.setBlob(2, new SerialBlob("This is changed data".getBytes("UTF-8")));
    ps.setClob(3, new SerialClob(CHINESE.toCharArray()));
    ps.execute();
    ps.setInt(1, 2);
    ps.setBlob(2, new SerialBlob("is is".getBytes("UTF-8")));
    ps.setClob(3, new SerialClob("plain".toCharArray()));
    ps.execute();
  }

  /**
   * The result set is left on its single row. The id is concatenated into the SQL text.
   */
  private ResultSet row(int id) throws Exception
  {
    ResultSet rs = con.createStatement().executeQuery("select id, b, c from lob where id = " + id);
    assertTrue(rs.next());
    return rs;
  }

  private static String read(InputStream in) throws Exception
  {
    byte[] buf = new byte[100];
    // A single read of up to 100 bytes is enough for the short values used here, and n is the
    // count actually read.
    int n = in.read(buf);
    return new String(buf, 0, n, "UTF-8");
  }

  public void testReadBack() throws Exception
  {
    ResultSet rs = row(1);
    Blob b = rs.getBlob(2);
    assertEquals(20, b.length());
    assertEquals("This is changed data", read(b.getBinaryStream()));
    assertEquals(CHINESE, rs.getClob("c").getSubString(1, CHINESE.length()));
    assertEquals(CHINESE.length(), rs.getClob(3).length());
  }

  public void testBlobChanges() throws Exception
  {
    Blob b = row(1).getBlob(2);
    // Positions are 1-based: "is" first appears at byte 3 of "This is changed data".
    assertEquals(3, b.position("is".getBytes(), 1));
    assertEquals(-1, b.position("nothere".getBytes(), 1));
    assertEquals(3, b.position(row(2).getBlob(2), 1));
    assertEquals(3, b.position(new SerialBlob("is is".getBytes()), 1));
    // A blob searched for within itself matches at 1.
    assertEquals(1, b.position(b, 1));
    assertEquals("his i", new String(b.getBytes(2, 5)));
    // Writing at 6 overwrites bytes 6 to 8 ("is ") in place and returns 3, giving "This WASchanged
    // data" with the length still 20.
    assertEquals(3, b.setBytes(6, "WAS".getBytes()));
    con.commit();
    assertEquals("This WASchanged data", new String(row(1).getBlob(2).getBytes(1, 20)));
    // The stream starts at byte 3, so "ZZ" replaces "is".
    OutputStream out = b.setBinaryStream(3);
    out.write("ZZ".getBytes());
    out.close();
    assertEquals("ThZZ", new String(b.getBytes(1, 4)));
    // truncate shortens the blob to 10 bytes. A larger length afterwards leaves it at 10, so
    // truncate never grows it.
    b.truncate(10);
    assertEquals(10, b.length());
    b.truncate(20);
    assertEquals(10, b.length());
    con.commit();
    assertEquals(10, row(1).getBlob(2).length());
  }

  public void testClobChanges() throws Exception
  {
    Clob c = row(2).getClob(3);
    // "PL" overwrites "pl" and returns the 2 characters written. The writes at 3 and 5 then give
    // "PLAIN!", and the second one extends the clob by one character.
    assertEquals(2, c.setString(1, "PL"));
    assertEquals("PLain", c.getSubString(1, 5));
    Writer w = c.setCharacterStream(3);
    w.write("AI");
    w.close();
    OutputStream out = c.setAsciiStream(5);
    out.write("N!".getBytes());
    out.close();
    Reader r = c.getCharacterStream();
    char[] buf = new char[10];
    assertEquals("PLAIN!", new String(buf, 0, r.read(buf)));
    // "AIN" starts at character 3.
    assertEquals(3, c.position("AIN", 1));
    assertEquals(-1, c.position("nothere", 1));
    c.truncate(2);
    con.commit();
    assertEquals("PL", row(2).getClob(3).getSubString(1, 10));
    // Row 1 is unchanged: "text" sits at character 4, after the two Chinese characters and a
    // space.
    assertEquals(4, row(1).getClob(3).position("text", 1));
  }

  /** In autocommit mode a statement after reading a Blob is committed. */
  public void testAutocommitAfterRead() throws Exception
  {
    // The reconnect shows the insert was committed, since an uncommitted row would not survive the
    // close.
    assertEquals(20, row(1).getBlob(2).length());
    exec("insert into lob(id) values (3)");
    con.close();
    con = DriverManager.getConnection(URL, "SYSTEM", "MANAGER");
    row(3);
  }

  /** Large-object writes in autocommit mode are kept when the connection closes. */
  public void testAutocommitWritesKeptAtClose() throws Exception
  {
    // Only the first two bytes change, so "This" becomes "THis".
    row(1).getBlob(2).setBytes(1, "TH".getBytes());
    con.close();
    con = DriverManager.getConnection(URL, "SYSTEM", "MANAGER");
    assertEquals("THis", new String(row(1).getBlob(2).getBytes(1, 4)));
  }

  /** Characters of another byte length replace as many characters, the rest kept whole. */
  public void testClobOverwriteOtherByteLength() throws Exception
  {
    Clob c = row(1).getClob(3);
    // At 1, "ab" replaces the two Chinese characters. At 4, "中文" replaces "te", giving "ab 中文xt
    // 汉字", still 10 characters long.
    c.setString(1, "ab");
    c.setString(4, "中文");
    con.close();
    con = DriverManager.getConnection(URL, "SYSTEM", "MANAGER");
    c = row(1).getClob(3);
    assertEquals("ab 中文xt 汉字", c.getSubString(1, 20));
    assertEquals(10, c.length());
  }

  /** Clob writes use the connection's encoding, at character positions. */
  public void testClobNonAscii() throws Exception
  {
    Clob c = row(1).getClob(3);
    // At character 9, "字汉" replaces the last two characters, "汉字", and returns 2.
    assertEquals(2, c.setString(9, "字汉"));
    assertEquals("中文 text 字汉", c.getSubString(1, 20));
    // truncate counts characters, so 2 keeps "中文".
    c.truncate(2);
    assertEquals("中文", c.getSubString(1, 20));
  }

  /** A character split between two chunks of the stream reads back whole. */
  public void testReaderAcrossChunks() throws Exception
  {
    // 4095 one-byte characters push the multi-byte é, 中 and 文 past byte 4095, so é fills bytes
    // 4096 and 4097 of the UTF-8 text.
    String text = new String(new char[4095]).replace('\0', 'a') + "é中文";
    PreparedStatement ps = con.prepareStatement("update lob set c = ? where id = 2");
    ps.setClob(1, new SerialClob(text.toCharArray()));
    ps.execute();
    // readLine returns the whole text because it holds no line break.
    assertEquals(text, new BufferedReader(row(2).getClob(3).getCharacterStream()).readLine());
  }
}
