package com.mirozo.util;

import java.util.Arrays;

/**
 * The key of a cached result: the parameters' strings, equal when all of them are equal.
 */
public class Params
{
  private final String[] values;

  public Params(Object[] params)
  {
    values = new String[params == null ? 0 : params.length];
    for (int i = 0; i < values.length; i++)
      values[i] = String.valueOf(params[i]);
  }

  public boolean equals(Object o)
  {
    return o instanceof Params && Arrays.equals(values, ((Params) o).values);
  }

  public int hashCode()
  {
    return Arrays.hashCode(values);
  }
}
