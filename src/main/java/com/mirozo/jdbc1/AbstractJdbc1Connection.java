/*
 * Opens a session over the version 3 protocol, authenticates, and keeps the server state that
 * statements depend on: the transaction status from each ReadyForQuery, and the encoding, version
 * and string mode from ParameterStatus messages. QueryExecutor reads and updates this state under
 * the connection's lock. With autocommit off, BEGIN is sent before the next statement. Large
 * objects open a transaction even in autocommit mode; it is committed before the next user
 * statement, or at commit, rollback or close, and the Blobs and Clobs kept open are closed at each
 * of these ends.
 */
package com.mirozo.jdbc1;

import com.mirozo.Driver;
import com.mirozo.core.BaseConnection;
import com.mirozo.core.PGStream;
import com.mirozo.core.QueryExecutor;
import com.mirozo.fastpath.Fastpath;
import com.mirozo.jdbc2.AbstractJdbc2Blob;
import com.mirozo.jdbc2.AbstractJdbc2Clob;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection to the server over the version 3 protocol: startup and authentication, the
 * server's parameters, transactions and the statements it has open.
 */
public abstract class AbstractJdbc1Connection implements BaseConnection
{
  private PGStream pgStream;
  private String userName;
  private String database;
  /**
   * True until the startup message is sent, and true again once closeStream runs.
   */
  private boolean closed = true;
  private boolean autoCommit = true;
  /**
   * The status byte of the last ReadyForQuery; 'I' means no transaction block is open.
   */
  private int transactionState = 'I';
  private boolean isSavePrepareStatement;
  /**
   * Matches the UTF8 client_encoding asked for at startup; a ParameterStatus from the server can
   * replace it.
   */
  private Charset encoding = Charset.forName("UTF-8");
  private int dbVersion;
  private boolean standardConformingStrings;
  private int nextId;
  private SQLWarning firstWarning;
  private LargeObjectManager largeObjectAPI;
  private Fastpath fastpath;
  private final Map<Integer, String> typeNames = new HashMap<Integer, String>();
  private final Vector largeObjects = new Vector();
  /**
   * Set when beginLargeObject opened a transaction in autocommit mode, so that the transaction is
   * committed before the next user statement.
   */
  private boolean lobTransaction;

  /**
   * The user's statements. endLargeObject commits only for statements found here, and closeStream
   * clears the list.
   */
  public Vector stmts = new Vector();
  public int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
  public DatabaseMetaData metadata;
  public boolean readOnly;

  /**
   * Connects to host:port, authenticates the user (password or md5) for the database and reads
   * the server's parameters up to its first ReadyForQuery.
   */
  public void openConnection(String host, int port, Properties info, String database) throws SQLException
  {
    this.database = database;
    this.userName = info.getProperty("user", "");
    String password = info.getProperty("password", "");
    this.isSavePrepareStatement = Boolean.valueOf(info.getProperty("isSavePrepareStatement", "false")).booleanValue();
    try {
      pgStream = new PGStream(host, port);
      // An offset id (GMT+08:00) would be read as a POSIX zone, sign reversed; an interval is not.
      String[] params = {"user", userName, "database", database, "client_encoding", "UTF8",
                         "DateStyle", "ISO", "TimeZone", TimeZone.getDefault().getID().replaceFirst("^GMT([+-].*)", "interval '$1'")};
      byte[][] encoded = new byte[params.length][];
      // 4 bytes for the length, 4 for the protocol version and 1 for the zero that ends the list;
      // each name and value then adds its bytes plus a zero.
      int len = 4 + 4 + 1;
      for (int i = 0; i < params.length; i++) {
        encoded[i] = params[i].getBytes(encoding);
        len += encoded[i].length + 1;
      }
      pgStream.sendInteger4(len);
      // Protocol version 3.0: the major number sits in the high 16 bits and the minor is 0, giving
      // 196608.
      pgStream.sendInteger4(3 << 16);
      for (byte[] p : encoded) {
        pgStream.send(p);
        pgStream.sendChar(0);
      }
      pgStream.sendChar(0);
      pgStream.flush();
      // From here the connection counts as open; any failure below resets this through
      // closeStream.
      closed = false;
      SQLException error = null;
      while (true) {
        int c = pgStream.receiveChar();
        if (c == 'R') {
          int mlen = pgStream.receiveInteger4();
          int areq = pgStream.receiveInteger4();
          // Code 3 sends the password as it is. Code 5 reads a 4-byte salt and sends "md5" +
          // hex(md5(hex(md5(password + user)) + salt)). Code 0 means authenticated.
          if (areq == 3) {
            sendPassword(password);
          } else if (areq == 5) {
            byte[] salt = pgStream.receive(4);
            sendPassword("md5" + md5Hex(md5Hex(password + userName).getBytes(encoding), salt));
          } else if (areq != 0) {
            // The rest of the request is skipped before failing: its length less the 8 bytes
            // already read.
            pgStream.receive(mlen - 8);
            throw new KSQLException("kingbase.con.auth", new Integer(areq));
          }
        } else if (c == 'E') {
          error = QueryExecutor.receiveError(pgStream, encoding);
          break;
        } else if (c == 'K') {
          // BackendKeyData is skipped.
          pgStream.receive(pgStream.receiveInteger4() - 4);
        } else if (c == 'Z') {
          // ReadyForQuery ends startup, and its status byte is kept.
          pgStream.receiveInteger4();
          transactionState = pgStream.receiveChar();
          break;
        } else {
          QueryExecutor.receiveAsync(this, c, null);
        }
      }
      // The server's error is thrown only after the loop; the catch below closes the socket.
      if (error != null)
        throw error;
    } catch (IOException e) {
      closeStream();
      throw new KSQLException("kingbase.con.failed", e);
    } catch (SQLException e) {
      closeStream();
      throw e;
    }
  }

  private void sendPassword(String password) throws IOException
  {
    byte[] pw = password.getBytes(encoding);
    pgStream.sendChar('p');
    // The length counts itself (4) and the ending zero (1).
    pgStream.sendInteger4(pw.length + 5);
    pgStream.send(pw);
    pgStream.sendChar(0);
    pgStream.flush();
  }

  private static String md5Hex(byte[] data, byte[] salt) throws SQLException
  {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(data);
      if (salt != null)
        md.update(salt);
      StringBuilder hex = new StringBuilder();
      for (byte b : md.digest())
        hex.append(String.format("%02x", b & 0xff));
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new KSQLException("kingbase.con.failed", e);
    }
  }

  private String md5Hex(String s) throws SQLException
  {
    return md5Hex(s.getBytes(encoding), null);
  }

  /** Takes a ParameterStatus: the server's version, client encoding and standard_conforming_strings are kept. */
  public void setParameterStatus(String name, String value)
  {
    if (name.equals("server_version")) {
      // Example: "12.4 (x)" keeps "12.4" and splits it into 12 and 4, giving 12*10000 + 4*100 + 0
      // = 120400; missing or empty parts count as 0.
      String[] parts = value.split(" ")[0].split("[^0-9]+");
      int v = 0;
      for (int i = 0; i < 3; i++)
        v = v * 100 + (i < parts.length && parts[i].length() > 0 ? Integer.parseInt(parts[i]) : 0);
      dbVersion = v;
    } else if (name.equals("client_encoding")) {
      // The server's name UTF8 is mapped to Java's UTF-8. Other names go to Charset.forName
      // unchanged, which throws for a name Java does not know.
      encoding = Charset.forName(value.equalsIgnoreCase("UTF8") ? "UTF-8" : value);
    } else if (name.equals("standard_conforming_strings")) {
      standardConformingStrings = value.equals("on");
    }
  }

  public void setTransactionState(int state)
  {
    transactionState = state;
  }

  public void addWarning(SQLWarning warning)
  {
    // setNextWarning adds to the end of the chain, so warnings keep their arrival order.
    if (firstWarning == null)
      firstWarning = warning;
    else
      firstWarning.setNextWarning(warning);
  }

  public int getDatabaseVersion()
  {
    return dbVersion;
  }

  public int getDatabaseMajorVersion()
  {
    // Example: 120400 / 10000 gives 12, and the minor version below gives 120400 / 100 % 100 = 4.
    return dbVersion / 10000;
  }

  public int getDatabaseMinorVersion()
  {
    return dbVersion / 100 % 100;
  }

  public PGStream getPGStream()
  {
    return pgStream;
  }

  /** Whether backslashes in string literals are plain characters. */
  public boolean getStandardConformingStrings()
  {
    return standardConformingStrings;
  }

  public Charset getEncoding()
  {
    return encoding;
  }

  public boolean getIsSavePrepareStatement()
  {
    return isSavePrepareStatement;
  }

  /** Whether a transaction block is open on the server. */
  public boolean getIsBegin()
  {
    // 'T' (in a transaction) and 'E' (failed transaction) both count as open, so commit and
    // rollback still send their command.
    return transactionState != 'I';
  }

  public synchronized int allocId()
  {
    // Ids start at 1 and are unique per connection; the method is synchronized so two threads
    // cannot get the same id.
    return ++nextId;
  }

  public ResultSet execSQL(String sql) throws SQLException
  {
    // A base statement is not in stmts, so running it does not trigger endLargeObject's commit.
    Statement stmt = createBaseStatement();
    stmt.execute(sql);
    return stmt.getResultSet();
  }

  public String getPGType(int oid) throws SQLException
  {
    Integer key = new Integer(oid);
    String name = typeNames.get(key);
    if (name == null) {
      PreparedStatement ps = prepareBaseStatement("select typname from pg_catalog.pg_type where oid = ?");
      ps.setInt(1, oid);
      ResultSet rs = ps.executeQuery();
      // A missing oid caches "unknown", so it is not looked up again.
      name = rs.next() ? rs.getString(1) : "unknown";
      ps.close();
      typeNames.put(key, name);
    }
    return name;
  }

  public Object getObject(String type, String value) throws SQLException
  {
    return value;
  }

  public LargeObjectManager getLargeObjectAPI() throws SQLException
  {
    if (largeObjectAPI == null)
      largeObjectAPI = new LargeObjectManager(this);
    return largeObjectAPI;
  }

  public Fastpath getFastpathAPI() throws SQLException
  {
    if (fastpath == null)
      fastpath = new Fastpath(this);
    return fastpath;
  }

  public void produceLargeObject(Blob blob)
  {
    largeObjects.add(blob);
  }

  public void produceLargeObject(Clob clob)
  {
    largeObjects.add(clob);
  }

  /** Closes the open Blobs and Clobs; they leave the list, and each joins it again when reopened. */
  private void closeLargeObjects()
  {
    for (Object lob : largeObjects.toArray()) {
      if (lob instanceof AbstractJdbc2Blob)
        ((AbstractJdbc2Blob) lob).close();
      else
        ((AbstractJdbc2Clob) lob).close();
    }
    largeObjects.clear();
  }

  /** Large objects are opened inside a transaction: in autocommit mode this begins one. */
  public void beginLargeObject() throws SQLException
  {
    // In manual mode nothing is done here, because beginIfNeeded opens a transaction before the
    // next statement.
    if (autoCommit && !getIsBegin()) {
      execSQL("begin;");
      lobTransaction = true;
    }
  }

  /**
   * Before a statement of the user (one listed) runs, commits the transaction beginLargeObject
   * began; the driver's own queries, as Fastpath's look-ups, run inside it.
   */
  public void endLargeObject(Statement statement) throws SQLException
  {
    if (lobTransaction && autoCommit && stmts.contains(statement))
      commit();
  }

  public Statement createStatement() throws SQLException
  {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  public String nativeSQL(String sql) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /** Turning autocommit on commits the transaction that is open. */
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    // Switching autocommit off sends nothing; the transaction starts at the next statement.
    if (autoCommit && !this.autoCommit && getIsBegin())
      commit();
    this.autoCommit = autoCommit;
  }

  public boolean getAutoCommit()
  {
    return autoCommit;
  }

  /** Ends the open transaction, also one that a large object began in autocommit mode. */
  public void commit() throws SQLException
  {
    // The flag is cleared and large objects are closed before COMMIT, so they close inside the
    // transaction that opened them. With no block open, only the closing happens.
    lobTransaction = false;
    closeLargeObjects();
    if (getIsBegin())
      execSQL("COMMIT");
  }

  public void rollback() throws SQLException
  {
    lobTransaction = false;
    closeLargeObjects();
    if (getIsBegin())
      execSQL("ROLLBACK");
  }

  public void close() throws SQLException
  {
    // A second close does nothing.
    if (closed)
      return;
    try {
      // Work in the transaction a large object began in autocommit mode is kept, as the next
      // statement would keep it.
      if (lobTransaction && autoCommit)
        commit();
    } finally {
      closeLargeObjects();
      try {
        // The Terminate message is 'X' with a length of 4, which counts only the length itself. A
        // failure here is ignored because the socket is closed next anyway.
        pgStream.sendChar('X');
        pgStream.sendInteger4(4);
        pgStream.flush();
      } catch (IOException e) {
      }
      // Runs even when the commit above throws, so the socket is still closed.
      closeStream();
    }
  }

  private void closeStream()
  {
    closed = true;
    stmts.clear();
    try {
      // pgStream is null when the socket could not be opened.
      if (pgStream != null)
        pgStream.close();
    } catch (IOException e) {
    }
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void setReadOnly(boolean readOnly) throws SQLException
  {
    // The setting applies to the session's later transactions; the flag changes only if the
    // command succeeds.
    execSQL("SET SESSION CHARACTERISTICS AS TRANSACTION " + (readOnly ? "READ ONLY" : "READ WRITE"));
    this.readOnly = readOnly;
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public SQLWarning getWarnings()
  {
    return firstWarning;
  }

  public void clearWarnings()
  {
    firstWarning = null;
  }

  public void setCatalog(String catalog) throws SQLException
  {
    throw Driver.notImplemented();
  }

  /** The database connected to. */
  public String getCatalog()
  {
    return database;
  }

  public void setTransactionIsolation(int level) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public int getTransactionIsolation() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Clob createClob() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Blob createBlob() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public NClob createNClob() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public SQLXML createSQLXML() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public boolean isValid(int timeout) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    throw new SQLClientInfoException();
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    throw new SQLClientInfoException();
  }

  public String getClientInfo(String name) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Properties getClientInfo() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void setSchema(String schema) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public String getSchema() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void abort(Executor executor) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public int getNetworkTimeout() throws SQLException
  {
    throw Driver.notImplemented();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw Driver.notImplemented();
  }
}
