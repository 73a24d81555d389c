package test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * Connections for the test programs, made from the settings in test/connection.properties; a
 * system property of the same name overrides each setting.
 */
public class ConnectionEntry
{
  private static final Properties settings = new Properties();

  static
  {
    try (InputStream in = ConnectionEntry.class.getResourceAsStream("connection.properties"))
    {
      settings.load(in);
    }
    catch (Exception e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public static String setting(String name)
  {
    return System.getProperty(name, settings.getProperty(name));
  }

  /**
   * A new connection, or null (the exception printed) when connecting fails.
   */
  public static Connection getConnection()
  {
    try
    {
      Class.forName("com.mirozo.Driver");
      return DriverManager.getConnection("jdbc:kingbase://" + setting("server") + ":" + setting("port")
                                         + "/" + setting("database"), setting("user"), setting("password"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static void releaseConnection(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      // already unusable
    }
  }

  /**
   * The name of the java.sql.Types constant with this value, e.g. 4 gives "INTEGER".
   */
  public static String intToSQLTypes(int type)
  {
    try
    {
      for (Field f : Types.class.getFields())
      {
        if (f.getInt(null) == type)
          return f.getName();
      }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
    return String.valueOf(type);
  }
}
