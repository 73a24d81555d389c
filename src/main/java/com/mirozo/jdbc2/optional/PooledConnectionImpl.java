package com.mirozo.jdbc2.optional;

import com.mirozo.util.KSQLException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection handed out as logical connections, one at a time. Closing a logical
 * connection rolls back the work it left uncommitted and tells the listeners (connectionClosed);
 * a connection error (SQLState 08...) on it or its statements tells them connectionErrorOccurred.
 */
public class PooledConnectionImpl implements PooledConnection
{
  private final Connection con;
  private final boolean autoCommit;
  private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();
  private Handle last;

  public PooledConnectionImpl(Connection con, boolean autoCommit)
  {
    this.con = con;
    this.autoCommit = autoCommit;
  }

  /** A new logical connection; the one handed out before is closed without an event. */
  public Connection getConnection() throws SQLException
  {
    if (con.isClosed())
      throw new KSQLException("kingbase.con.closed");
    if (last != null)
      last.close();
    con.setAutoCommit(autoCommit);
    last = new Handle(con);
    return (Connection) last.proxy(Connection.class);
  }

  public void close() throws SQLException
  {
    if (last != null)
      last.closed = true;
    con.close();
  }

  public void addConnectionEventListener(ConnectionEventListener listener)
  {
    listeners.add(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener)
  {
    listeners.remove(listener);
  }

  public void addStatementEventListener(StatementEventListener listener)
  {
  }

  public void removeStatementEventListener(StatementEventListener listener)
  {
  }

  private void fire(SQLException error)
  {
    ConnectionEvent event = new ConnectionEvent(this, error);
    for (ConnectionEventListener l : listeners)
      if (error == null)
        l.connectionClosed(event);
      else
        l.connectionErrorOccurred(event);
  }

  /** Forwards to the physical connection or to one of its statements (so their errors are seen). */
  private class Handle implements InvocationHandler
  {
    private final Object target;
    boolean closed;

    Handle(Object target)
    {
      this.target = target;
    }

    /** Closes the logical connection; work it left uncommitted is rolled back. */
    void close() throws SQLException
    {
      closed = true;
      if (!con.getAutoCommit())
        con.rollback();
    }

    Object proxy(Class<?> iface)
    {
      return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {iface}, this);
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
      String name = m.getName();
      if (m.getDeclaringClass() == Object.class)
        return name.equals("equals") ? proxy == args[0] : m.invoke(this, args);
      if (target == con) {
        if (name.equals("isClosed"))
          return closed;
        if (name.equals("close")) {
          if (!closed) {
            close();
            fire(null);
          }
          return null;
        }
        if (closed)
          throw new KSQLException("kingbase.con.closed");
      }
      try {
        Object r = m.invoke(target, args);
        return Statement.class.isAssignableFrom(m.getReturnType()) ? new Handle(r).proxy(m.getReturnType()) : r;
      } catch (InvocationTargetException e) {
        Throwable t = e.getTargetException();
        if (t instanceof SQLException && String.valueOf(((SQLException) t).getSQLState()).startsWith("08"))
          fire((SQLException) t);
        throw t;
      }
    }
  }
}
