/*
 * JNDI object factory that turns a Reference back into a data source: it creates the named class
 * reflectively, then copies the server, port, database, user and password from the reference's
 * string addresses.
 */
package com.mirozo.jdbc3;

import com.mirozo.jdbc2.optional.BaseDataSource;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a data source from the Reference its getReference() gave: its class and properties.
 */
public class Jdbc3ObjectFactory implements ObjectFactory
{
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
    throws Exception
  {
    // Null tells the caller that this factory cannot build the object, here because it is not a
    // Reference naming this factory class.
    if (!(obj instanceof Reference) || !getClass().getName().equals(((Reference) obj).getFactoryClassName()))
      return null;
    Reference ref = (Reference) obj;
    Class<?> c = Class.forName(ref.getClassName());
    // A class that does not extend BaseDataSource also gives null; failures in Class.forName or
    // newInstance propagate as exceptions.
    if (!BaseDataSource.class.isAssignableFrom(c))
      return null;
    BaseDataSource ds = (BaseDataSource) c.newInstance();
    for (Enumeration<RefAddr> e = ref.getAll(); e.hasMoreElements();) {
      RefAddr a = e.nextElement();
      // The content is cast to String, so content of any other type throws ClassCastException.
      String v = (String) a.getContent();
      switch (a.getType()) {
        case "serverName": ds.setServerName(v); break;
        // A non-numeric port string makes parseInt throw NumberFormatException out of this method.
        case "portNumber": ds.setPortNumber(Integer.parseInt(v)); break;
        case "databaseName": ds.setDatabaseName(v); break;
        case "user": ds.setUser(v); break;
        case "password": ds.setPassword(v); break;
      }
    }
    return ds;
  }
}
