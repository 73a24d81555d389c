/*
 * Registers itself with DriverManager when loaded and turns a URL with its prefix into properties
 * for a new connection. Both connect and acceptsURL go through parseURL. parseURL copies the
 * caller's properties, adds the query's pairs, then sets KBHOST, KBPORT and KBDBNAME, which
 * connect passes to openConnection. When parseURL rejects a URL, connect returns null, as JDBC
 * requires, so DriverManager can try other drivers.
 */
package com.mirozo;

import com.mirozo.jdbc3.Jdbc3Connection;
import com.mirozo.util.KSQLException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver's entry: registered with DriverManager when the class loads, it opens a
 * Jdbc3Connection for a URL of the form jdbc:kingbase://host[:port]/database[?key=value&...].
 */
public class Driver implements java.sql.Driver
{
  /**
   * Used when the URL names no port.
   */
  public static final int DEFAULT_PORT = 54321;
  private static final String URL_PREFIX = "jdbc:kingbase://";

  public static boolean isDebug = false;

  static
  {
    try {
      DriverManager.registerDriver(new Driver());
    } catch (SQLException e) {
      // A failed registration makes class loading fail.
      throw new RuntimeException(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    Properties props = parseURL(url, info);
    if (props == null)
      return null;
    Jdbc3Connection con = new Jdbc3Connection();
    con.openConnection(props.getProperty("KBHOST"), Integer.parseInt(props.getProperty("KBPORT")),
                       props, props.getProperty("KBDBNAME"));
    return con;
  }

  public boolean acceptsURL(String url)
  {
    return parseURL(url, null) != null;
  }

  /**
   * Splits the URL into KBHOST, KBPORT and KBDBNAME and its query's properties, over a copy of
   * the given properties; null when the URL is not this driver's.
   */
  public static Properties parseURL(String url, Properties defaults)
  {
    if (url == null || !url.startsWith(URL_PREFIX))
      return null;
    Properties props = new Properties();
    if (defaults != null)
      props.putAll(defaults);
    String rest = url.substring(URL_PREFIX.length());
    int q = rest.indexOf('?');
    if (q >= 0) {
      // Query pairs are set after the copied defaults, so they override them, and before the three
      // KB keys, so they cannot replace those. Example: "h:6000/db?user=u&x" sets user=u, skips
      // "x", then sets host h, port 6000 and database db.
      for (String pair : rest.substring(q + 1).split("&")) {
        int eq = pair.indexOf('=');
        // A pair with no '=' or with an empty key ("=v", eq 0) is skipped.
        if (eq > 0)
          props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
      }
      rest = rest.substring(0, q);
    }
    int slash = rest.indexOf('/');
    // Null when there is no slash, when the host is empty (slash at 0) or when nothing follows the
    // slash.
    if (slash <= 0 || slash == rest.length() - 1)
      return null;
    String host = rest.substring(0, slash);
    String port = String.valueOf(DEFAULT_PORT);
    // The last colon splits off the port, so "a:b:5" gives host "a:b" and port 5. A colon at index
    // 0 is not taken, which keeps the default port.
    int colon = host.lastIndexOf(':');
    if (colon > 0) {
      port = host.substring(colon + 1);
      host = host.substring(0, colon);
      try {
        Integer.parseInt(port);
      } catch (NumberFormatException e) {
        // A non-numeric or empty port ("h:/db") rejects the URL.
        return null;
      }
    }
    props.setProperty("KBHOST", host);
    props.setProperty("KBPORT", port);
    props.setProperty("KBDBNAME", rest.substring(slash + 1));
    return props;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }

  /**
   * Returns the exception rather than throwing it, so callers write throw Driver.notImplemented().
   */
  public static SQLException notImplemented()
  {
    return new KSQLException("kingbase.notimplemented");
  }

  public static void debug(String msg)
  {
    // Writes to DriverManager's log writer, and only while isDebug is set.
    if (isDebug)
      DriverManager.println(msg);
  }
}
