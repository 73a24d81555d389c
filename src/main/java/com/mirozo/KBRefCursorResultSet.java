package com.mirozo;

/**
 * A result set over a server-side ref cursor.
 */
public interface KBRefCursorResultSet
{
  String getRefCursor();
}
