/*
 * Holds the settings a data source connects with and builds a JDBC URL from the server, an
 * optional port and the database, then asks DriverManager for a connection. The same settings are
 * bean properties and are copied into a JNDI Reference that names a factory class to rebuild the
 * source. The static block initializes the driver class before any connection is requested. Login
 * timeout and log writer are stored and returned but not used when connecting here.
 */
package com.mirozo.jdbc2.optional;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.CommonDataSource;

/**
 * What the data sources share: the server, port, database and login they connect with through
 * DriverManager, and the JNDI Reference that carries them.
 */
public abstract class BaseDataSource implements CommonDataSource, Referenceable, Serializable
{
  static
  {
    try {
      // If the driver class is missing, the error becomes a NoClassDefFoundError, so this class
      // cannot be initialized.
      Class.forName("com.mirozo.Driver");
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private String serverName = "localhost";
  /**
   * Left at 0, no port is put in the URL or the Reference.
   */
  private int portNumber;
  private String databaseName;
  private String user;
  private String password;
  private int loginTimeout;
  /**
   * Transient, so it is not serialized and is null after deserialization.
   */
  private transient PrintWriter logWriter;

  public abstract String getDescription();

  public Connection getConnection() throws SQLException
  {
    // Uses the stored login, which may be null.
    return getConnection(user, password);
  }

  public Connection getConnection(String user, String password) throws SQLException
  {
    // For example, server db1, port 5432 and database app give host part db1:5432/app, while port
    // 0 gives db1/app.
    return DriverManager.getConnection("jdbc:kingbase://" + serverName
      + (portNumber == 0 ? "" : ":" + portNumber) + "/" + databaseName, user, password);
  }

  /** The Reference without properties: the class and its factory. */
  protected Reference createReference()
  {
    return new Reference(getClass().getName(), "com.mirozo.jdbc3.Jdbc3ObjectFactory", null);
  }

  public Reference getReference()
  {
    Reference ref = createReference();
    String[] names = {"serverName", "portNumber", "databaseName", "user", "password"};
    // Port 0 becomes null so it is left out like any unset property.
    String[] values = {serverName, portNumber == 0 ? null : String.valueOf(portNumber), databaseName, user, password};
    for (int i = 0; i < names.length; i++)
      if (values[i] != null)
        ref.add(new StringRefAddr(names[i], values[i]));
    return ref;
  }

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  /** 0 means the driver's default port. */
  public int getPortNumber()
  {
    return portNumber;
  }

  public void setPortNumber(int portNumber)
  {
    this.portNumber = portNumber;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  public void setDatabaseName(String databaseName)
  {
    this.databaseName = databaseName;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public PrintWriter getLogWriter()
  {
    return logWriter;
  }

  public void setLogWriter(PrintWriter out)
  {
    logWriter = out;
  }

  public int getLoginTimeout()
  {
    return loginTimeout;
  }

  public void setLoginTimeout(int seconds)
  {
    loginTimeout = seconds;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
