/*
 * Result set over a server-side ref cursor named at construction. It starts with no fields or
 * rows. The first next call runs FETCH ALL on the cursor through QueryExecutor with this object as
 * the target and marks itself initialized. From then on, next simply steps through the fetched
 * rows.
 */
package com.mirozo.jdbc3;

import com.mirozo.KBRefCursorResultSet;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.QueryExecutor;

import java.sql.SQLException;
import java.sql.Statement;

public class Jdbc3RefCursorResultSet extends Jdbc3ResultSet
  implements KBRefCursorResultSet
{
  String refCursorHandle;
  boolean isInitialized = false;

  Jdbc3RefCursorResultSet(Statement statement, String refCursorName)
    throws SQLException
  {
    super((BaseStatement)statement, null, null, null, -1, 0L, false);

    this.refCursorHandle = refCursorName;
  }

  public String getRefCursor()
  {
    return this.refCursorHandle;
  }

  public boolean next() throws SQLException {
    if (this.isInitialized) {
      return super.next();
    }

    // The name goes inside double quotes, so it is matched as a quoted identifier with its case
    // kept.
    String[] toExec = { "FETCH ALL IN \"" + this.refCursorHandle + "\";" };

    QueryExecutor.execute(toExec, new String[0], this);

    // Set only after execute returns, so if the fetch throws, the next call tries it again.
    this.isInitialized = true;

    return super.next();
  }
}
