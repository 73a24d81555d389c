/*
 * Opens one large object over a Fastpath connection and keeps the connection, its oid, the
 * returned descriptor and a closed flag, with seek origins for subclasses.
 */
package com.mirozo.largeobject;

import com.mirozo.fastpath.Fastpath;
import com.mirozo.fastpath.FastpathArg;

import java.sql.SQLException;

public abstract class AbstractLargeObject {


  public static final int SEEK_SET = 0;


  public static final int SEEK_CUR = 1;


  public static final int SEEK_END = 2;


  protected Fastpath fp;


  protected int oid;


  protected int fd;


  protected boolean closed;


  protected AbstractLargeObject(Fastpath fp, int oid, int mode) throws SQLException
  {
    this.fd = -1;
    this.closed = false;
    this.fp = fp;
    this.oid = oid;

    // Open the large object.
    FastpathArg[] args = new FastpathArg[2];
    args[0] = new FastpathArg(oid);
    args[1] = new FastpathArg(mode);
    // fd holds whatever LO_OPEN returns for oid and mode; if that call throws, no object is built.
    fd = fp.getInteger("LO_OPEN", args);
    closed = false;
  }


  public int getOID() {
    return oid;
  }

}
