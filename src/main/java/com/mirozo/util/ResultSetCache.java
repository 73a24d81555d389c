package com.mirozo.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One slot of CachedResultSet: the SQL it holds and its cached results by parameters, at most
 * the given number of them (the eldest is dropped first).
 */
public class ResultSetCache
{
  public String sql;
  public final Map cachedRSs;

  public ResultSetCache(final int capacity)
  {
    cachedRSs = Collections.synchronizedMap(new LinkedHashMap(16, 0.75f, false) {
      protected boolean removeEldestEntry(Map.Entry eldest)
      {
        return size() > capacity;
      }
    });
  }
}
