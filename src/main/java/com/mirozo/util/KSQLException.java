package com.mirozo.util;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An SQLException whose message comes from the driver's message bundle (com/mirozo/util/messages),
 * looked up by its key and filled with its arguments. A text that is no key of the bundle (such as
 * the server's own message) is kept as it is.
 */
public class KSQLException extends SQLException
{
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.mirozo.util.messages");

  public KSQLException(String key)
  {
    this(key, (Object[]) null);
  }

  public KSQLException(String key, Object[] args)
  {
    this(key, args, null);
  }

  /** A server's error (its message is no key, so it is kept) with the SQLState the server sent. */
  public KSQLException(String key, Object[] args, String sqlState)
  {
    super(message(key, args), sqlState);
  }

  public KSQLException(String key, Object arg)
  {
    this(key, new Object[] {arg});
  }

  /** A failure of the driver's own, such as an I/O error, kept as the cause. */
  public KSQLException(String key, Throwable cause)
  {
    super(message(key, new Object[] {cause}), "08006", cause);
  }

  private static String message(String key, Object[] args)
  {
    String text;
    try {
      text = bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
    return args == null ? text : MessageFormat.format(text, args);
  }
}
