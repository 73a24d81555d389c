/*
 * Turns SQL fragments and bound literals into one simple-query message, reads the server's replies
 * and hands the results to a statement or result set; it also sends the function calls that
 * Fastpath uses. Both paths hold the connection's lock for the whole exchange, and both read up to
 * ReadyForQuery so the stream stays in step with the server. Each result travels as an Object[] of
 * fields, rows, status, update count and inserted oid, built by result. Notices, parameter changes
 * and notifications are handled wherever they arrive.
 */
package com.mirozo.core;

import com.mirozo.Driver;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs SQL on the connection's stream with the protocol's simple query, and server functions with
 * its function call. The SQL is the fragments with the bound values (SQL literals) between them.
 */
public class QueryExecutor
{
  /** Runs the SQL and answers its results, chained, as result sets of the statement. */
  public static BaseResultSet execute(String[] fragments, Object[] binds, BaseStatement statement) throws SQLException
  {
    AbstractJdbc1Connection conn = (AbstractJdbc1Connection) statement.getConnection();
    BaseResultSet first = null;
    // Every result of a multi-statement query becomes a result set chained onto the first. With no
    // results, as for an empty query string, null is returned.
    for (Object[] r : run(conn, buildSQL(fragments, binds), statement)) {
      BaseResultSet rs = statement.createResultSet((Field[]) r[0], (Vector) r[1], (String) r[2], ((Integer) r[3]).intValue(), ((Long) r[4]).longValue(), false);
      if (first == null)
        first = rs;
      else
        first.append(rs);
    }
    return first;
  }

  /** Runs the SQL and fills the given result set with its first result. */
  public static void execute(String[] fragments, Object[] binds, BaseResultSet rs) throws SQLException
  {
    Statement statement = rs.getStatement();
    AbstractJdbc1Connection conn = (AbstractJdbc1Connection) statement.getConnection();
    List<Object[]> results = run(conn, buildSQL(fragments, binds), statement);
    // Only the first result is used; when there is none, rs keeps its old contents.
    if (results.isEmpty())
      return;
    Object[] r = results.get(0);
    rs.reInit((Field[]) r[0], (Vector) r[1], (String) r[2], ((Integer) r[3]).intValue(), ((Long) r[4]).longValue(), false);
  }

  /**
   * Needs fragments.length - 1 binds, each appended by its toString between fragments. Example:
   * {"values (", ", ", ")"} with binds {"1", "'a'"} gives "values (1, 'a')". A missing or null
   * bind throws with its 1-based index.
   */
  static String buildSQL(String[] fragments, Object[] binds) throws SQLException
  {
    StringBuilder sql = new StringBuilder(fragments[0]);
    for (int i = 1; i < fragments.length; i++) {
      if (binds == null || binds.length < i || binds[i - 1] == null)
        throw new KSQLException("kingbase.prep.param", new Integer(i));
      sql.append(binds[i - 1]).append(fragments[i]);
    }
    return sql.toString();
  }

  /**
   * Sends one simple query and reads its results up to ReadyForQuery: for each, the fields, the
   * rows, the command status, the update count and the inserted oid. A server error is thrown
   * once the server is ready again; notices become warnings of the statement (or connection).
   */
  static List<Object[]> run(AbstractJdbc1Connection conn, String sql, Statement statement) throws SQLException
  {
    // The lock keeps other threads' messages from interleaving with this exchange. It is
    // re-entrant, so the COMMIT that endLargeObject may run on this connection can take it again.
    synchronized (conn) {
      conn.endLargeObject(statement);
      beginIfNeeded(conn);
      return runQuery(conn, sql, statement);
    }
  }

  /** Outside autocommit, a transaction is opened before the next statement. */
  private static void beginIfNeeded(AbstractJdbc1Connection conn) throws SQLException
  {
    if (conn.isClosed())
      throw new KSQLException("kingbase.con.closed");
    // With autocommit off and the server idle, BEGIN is sent first, calling runQuery directly so
    // it skips the large-object check.
    if (!conn.getAutoCommit() && !conn.getIsBegin())
      runQuery(conn, "BEGIN", null);
  }

  private static List<Object[]> runQuery(AbstractJdbc1Connection conn, String sql, Statement statement) throws SQLException
  {
    if (Driver.isDebug)
      Driver.debug("query: " + sql);
    PGStream stream = conn.getPGStream();
    Charset enc = conn.getEncoding();
    List<Object[]> results = new ArrayList<Object[]>();
    SQLException error = null;
    try {
      byte[] text = sql.getBytes(enc);
      stream.sendChar('Q');
      // The length counts itself (4) and the ending zero (1): "BEGIN" has 5 bytes, so 10 is sent.
      stream.sendInteger4(text.length + 5);
      stream.send(text);
      stream.sendChar(0);
      stream.flush();
      Field[] fields = null;
      Vector rows = null;
      while (true) {
        int c = stream.receiveChar();
        switch (c) {
        case 'T':
          stream.receiveInteger4();
          // RowDescription. For each column, the table oid, column number and format code are read
          // and dropped; the type oid, size and modifier are kept.
          fields = new Field[stream.receiveInteger2()];
          for (int i = 0; i < fields.length; i++) {
            String name = stream.receiveString(enc);
            stream.receiveInteger4();
            stream.receiveInteger2();
            int oid = stream.receiveInteger4();
            int length = stream.receiveInteger2();
            int mod = stream.receiveInteger4();
            stream.receiveInteger2();
            fields[i] = new Field(conn, name, oid, length, mod);
          }
          rows = new Vector();
          break;
        case 'D':
          stream.receiveInteger4();
          byte[][] row = new byte[stream.receiveInteger2()][];
          for (int i = 0; i < row.length; i++) {
            int len = stream.receiveInteger4();
            // A length of -1 marks SQL NULL, which is kept as a null entry.
            row[i] = len < 0 ? null : stream.receive(len);
          }
          rows.addElement(row);
          break;
        case 'C':
          stream.receiveInteger4();
          String status = stream.receiveString(enc);
          results.add(result(fields, rows, status));
          // Cleared so that a following command without a RowDescription is not given these fields
          // and rows.
          fields = null;
          rows = null;
          break;
        // EmptyQueryResponse adds no result.
        case 'I':
          stream.receiveInteger4();
          break;
        case 'E':
          // Not thrown yet, because the loop must read on to ReadyForQuery or the next exchange
          // would start mid-reply. A later error replaces an earlier one.
          error = receiveError(stream, enc);
          break;
        case 'Z':
          receiveReady(conn, error);
          return results;
        default:
          receiveAsync(conn, c, statement);
        }
      }
    } catch (IOException e) {
      throw new KSQLException("kingbase.con.ioerror", e);
    }
  }

  private static Object[] result(Field[] fields, Vector rows, String status)
  {
    int count = -1;
    long oid = 0;
    // Example: "INSERT 0 1" with no fields gives count 1 and oid 0. "UPDATE 5" gives 5. "CREATE
    // TABLE" fails to parse and keeps count 0. With fields present, the count stays -1 unless the
    // tag is INSERT, UPDATE or DELETE.
    String[] words = status.split(" ");
    if (fields == null) {
      count = 0;
      try {
        count = Integer.parseInt(words[words.length - 1]);
        if (words.length == 3)
          oid = Long.parseLong(words[1]);
      } catch (NumberFormatException e) {
      }
    } else if (words[0].equals("INSERT") || words[0].equals("UPDATE") || words[0].equals("DELETE")) {
      count = Integer.parseInt(words[words.length - 1]);
    }
    return new Object[] {fields, rows, status, new Integer(count), new Long(oid)};
  }

  /**
   * Calls the server function of the given oid with arguments and result in binary format, and
   * answers the result's bytes (null for NULL).
   */
  public static byte[] executeFunction(BaseConnection baseConn, int fnid, byte[][] args) throws SQLException
  {
    AbstractJdbc1Connection conn = (AbstractJdbc1Connection) baseConn;
    synchronized (conn) {
      // Unlike run, this path does not call endLargeObject, so Fastpath calls stay inside a
      // transaction that beginLargeObject opened.
      beginIfNeeded(conn);
      PGStream stream = conn.getPGStream();
      Charset enc = conn.getEncoding();
      SQLException error = null;
      byte[] value = null;
      try {
        // The fixed part is length 4 + oid 4 + format-code count 2 + the code 2 + argument count 2
        // + result format 2 = 16. Each argument adds its 4-byte length and its bytes, so one int
        // argument gives 24.
        int len = 4 + 4 + 2 + 2 + 2 + 2;
        for (byte[] arg : args)
          len += 4 + arg.length;
        stream.sendChar('F');
        stream.sendInteger4(len);
        stream.sendInteger4(fnid);
        // A single format code of 1 puts every argument in binary; the last sendInteger2(1) asks
        // for a binary result.
        stream.sendInteger2(1);
        stream.sendInteger2(1);
        stream.sendInteger2(args.length);
        for (byte[] arg : args) {
          stream.sendInteger4(arg.length);
          stream.send(arg);
        }
        stream.sendInteger2(1);
        stream.flush();
        while (true) {
          int c = stream.receiveChar();
          switch (c) {
          case 'V':
            stream.receiveInteger4();
            int vlen = stream.receiveInteger4();
            // A length of -1 means the function returned NULL.
            value = vlen < 0 ? null : stream.receive(vlen);
            break;
          case 'E':
            error = receiveError(stream, enc);
            break;
          case 'Z':
            receiveReady(conn, error);
            return value;
          default:
            receiveAsync(conn, c, null);
          }
        }
      } catch (IOException e) {
        throw new KSQLException("kingbase.con.ioerror", e);
      }
    }
  }

  /** Reads ReadyForQuery: keeps the transaction status, then throws the error the server sent before it. */
  private static void receiveReady(AbstractJdbc1Connection conn, SQLException error) throws IOException, SQLException
  {
    conn.getPGStream().receiveInteger4();
    // The status byte is 'I' when idle; getIsBegin treats any other value as an open transaction.
    conn.setTransactionState(conn.getPGStream().receiveChar());
    if (error != null)
      throw error;
  }

  /** Reads an ErrorResponse or NoticeResponse body: its message and SQLState. */
  static String[] receiveFields(PGStream stream, Charset enc) throws IOException
  {
    stream.receiveInteger4();
    String[] msg = new String[2];
    int type;
    // Each field is a type byte and a string, and a zero type byte ends them. Only 'M' (message)
    // and 'C' (SQLState) are kept, so a field the server omits stays null.
    while ((type = stream.receiveChar()) != 0) {
      String value = stream.receiveString(enc);
      if (type == 'M')
        msg[0] = value;
      else if (type == 'C')
        msg[1] = value;
    }
    return msg;
  }

  public static KSQLException receiveError(PGStream stream, Charset enc) throws IOException
  {
    String[] msg = receiveFields(stream, enc);
    return new KSQLException(msg[0], null, msg[1]);
  }

  /** Messages the server may send at any time: notices, parameter changes, notifications. */
  public static void receiveAsync(AbstractJdbc1Connection conn, int c, Statement statement) throws IOException, SQLException
  {
    PGStream stream = conn.getPGStream();
    Charset enc = conn.getEncoding();
    switch (c) {
    case 'N':
      String[] msg = receiveFields(stream, enc);
      SQLWarning warning = new SQLWarning(msg[0], msg[1]);
      // A notice goes to the statement when it is this driver's statement; otherwise, as during
      // BEGIN or function calls where null is passed, it goes to the connection.
      if (statement instanceof AbstractJdbc1Statement)
        ((AbstractJdbc1Statement) statement).addWarning(warning);
      else
        conn.addWarning(warning);
      break;
    case 'S':
      stream.receiveInteger4();
      // Java evaluates arguments left to right, so the name is read before the value.
      conn.setParameterStatus(stream.receiveString(enc), stream.receiveString(enc));
      break;
    case 'A':
      // The notification body is skipped; its length counts its own 4 bytes.
      stream.receive(stream.receiveInteger4() - 4);
      break;
    default:
      // Any other message byte means the stream is out of step.
      throw new KSQLException("kingbase.con.protocol", new Character((char) c));
    }
  }
}
