package com.mirozo.util;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc3.Jdbc3ResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * 实现对SQL查询结果集合的缓存. 用于对基础表数据进行查询时. 如果SQL设置了缓存标记. 那么在第一次执行结果之后, 将查询结果缓存在内存中. 下次遇到相同的查询,
 * 直接从缓存中获取
 */
public class CachedResultSet {

  /**
   * Association Map, cached SQL and params with resultset
   *
   */
  static private class bufferItem {
    private String sql = null;
    private Object[] m_binds = new Object[0];
    private Vector<Object> rows;
    private Field[] fields;
    private Statement stmt;
    private boolean binaryCursor = false;
    /**
     * seconds of interval time. when cache expires, the cached ResultSet is removed.
     */
    private int secondOfInterval = 0;
    /**
     * the date of cached.
     */
    private Date createDate = Calendar.getInstance().getTime();

    public bufferItem(Statement stmt, String sql, Object[] params, Field[] fields,
        Vector<Object> tuples, boolean binaryCursor) {
      this.sql = sql;
      if (params != null && params.length > 0) {
        this.m_binds = new Object[params.length];
        for (int i = 0; i < params.length; ++i) {
          // Parameters are stored as their string forms, so later changes to the caller's objects
          // do not alter the key; a null parameter throws here.
          this.m_binds[i] = new String(params[i].toString());
        }
      }
      // The rows are deep-copied, so the caller may reuse its byte arrays after the result is
      // cached.
      rows = createBuffer(tuples);
      if (fields != null) {
        this.fields = new Field[fields.length];
        for (int i = 0; i < fields.length; i++) {
          this.fields[i] = fields[i].clone();
        }
      }
      this.stmt = stmt;
      this.binaryCursor = binaryCursor;
      // A positive cache state is the number of seconds after the mark, so it becomes this entry's
      // lifetime; a fixed entry keeps zero and is never expired by age.
      if (getCacheState(sql) > IS_FIXED) {
        secondOfInterval = getSecondNumFromSQL(sql);
      }
    }

    private int getSecondNumFromSQL(String sql) {
      int cacheBegin = sql.toUpperCase().indexOf(CACHE_BEGIN);
      int cacheEnd = sql.substring(cacheBegin).toUpperCase().indexOf("*/") + cacheBegin;
      return Integer.parseInt(sql.substring(cacheBegin + CACHE_BEGIN.length(), cacheEnd).trim());
    }
  }

  private static interface Nullable {
  }

  /**
   * Shared lock for both caches; callers also synchronize on the class, so either lock alone
   * serializes access.
   */
  private static Object cacheLock = new Nullable() {

  };

  /**
   * the number of ResultSetCache.
   */
  private static final int sqlNumberFixed = 10;
  private static final int sqlNumberNotFixed = 10;
  /**
   * the number of ResultSet that will be cached on a SQL.
   */
  private static final int NumberOfNotFixedSQLParams = 2000;
  private static final int NumberOfFixedSQLParams = 50;
  /**
   * the index of next location.
   */
  private static int nextIndexOfFixed = 0;
  private static int nextIndexOfNotFixed = 0;

  /**
   * Fixed SQL (marker value 0) gets 10 slots of 50 parameter sets each; timed SQL gets 10 slots of
   * 2000 each.
   */
  private static ResultSetCache[] fixedSQLCache = new ResultSetCache[sqlNumberFixed];

  private static ResultSetCache[] notFixedSQLCache = new ResultSetCache[sqlNumberNotFixed];

  static {
    for (int i = 0; i < sqlNumberFixed; i++) {
      fixedSQLCache[i] = new ResultSetCache(NumberOfFixedSQLParams);
    }
    for (int i = 0; i < sqlNumberNotFixed; i++) {
      notFixedSQLCache[i] = new ResultSetCache(NumberOfNotFixedSQLParams);
    }
  }

  /**
   * the SQL is fixed or not.
   */
  static final int NOT_CACHED = -1;
  static final int IS_FIXED = 0;
  private static final String CACHE_BEGIN = "/*CACHE";

  /**
   * return SQL cache time.
   */
  private static int getCacheState(String sql) {
    if (sql == null || sql.length() <= 0) {
      return NOT_CACHED;
    }
    int cacheBegin = sql.toUpperCase().indexOf(CACHE_BEGIN);
    if (cacheBegin < 0) {
      // 不存在csche字符串
      return NOT_CACHED;
    }
    int cacheEnd = sql.substring(cacheBegin).toUpperCase().indexOf("*/");
    if (cacheEnd < 0) {
      // 未找到结尾*/, 标记不完整
      return NOT_CACHED;
    }
    cacheEnd += cacheBegin;
    String state = sql.substring(cacheBegin + CACHE_BEGIN.length(), cacheEnd);
    try {
      if (state == null) {
        return NOT_CACHED;
      }
      int secondNum = Integer.parseInt(state.trim());
      // Zero means cached with no expiry, a positive value is a lifetime in seconds, and a
      // negative or unparsable value disables caching.
      return secondNum < 0 ? NOT_CACHED : secondNum;
    } catch (Exception e) {
      return NOT_CACHED;
    }
  }

  public synchronized static void addResultSetCached(Statement stmt, String sql, Object[] params,
      Field[] fields, Vector tuples, boolean binaryCursor) throws SQLException {
    synchronized (cacheLock) {
      int cacheState = getCacheState(sql);
      if (cacheState == NOT_CACHED) {
        // ingore ordinary SQL
        return;
      }
      ResultSetCache[] theCache;
      boolean isFixed = false;
      int found = -1;
      if (cacheState == IS_FIXED) {
        theCache = fixedSQLCache;
        isFixed = true;
      } else {
        theCache = notFixedSQLCache;
        isFixed = false;
      }
      Params key = new Params(params);
      // search the SQL in the cache.
      for (int i = 0; i < theCache.length; i++) {
        // Each slot holds one SQL text; if this exact result is already cached for these
        // parameters nothing is stored again.
        if (theCache[i].sql != null && theCache[i].sql.equals(sql)) {
          // not necessary to cache again. ignore it.
          if (theCache[i].cachedRSs.get(key) == null) {
            found = i;
            break;
          } else {
            return;
          }
        }
      }
      // Not found the SQL in cache, find the position where to insert.
      if (found == -1) {
        if (isFixed) {
          // Slots are reused round-robin, so the 11th distinct SQL of a kind overwrites the oldest
          // slot and all its parameter sets.
          found = nextIndexOfFixed++ % sqlNumberFixed;
          if (nextIndexOfFixed >= sqlNumberFixed) {
            nextIndexOfFixed = 0;
          }
        } else {
          found = nextIndexOfNotFixed++ % sqlNumberNotFixed;
          if (nextIndexOfNotFixed >= sqlNumberNotFixed) {
            nextIndexOfNotFixed = 0;
          }
        }
        // The slot being taken over belongs to other SQL; its old parameter sets are cleared.
        theCache[found].cachedRSs.clear();
      }
      bufferItem item = new bufferItem(stmt, sql, params, fields, tuples, binaryCursor);
      theCache[found].sql = sql;
      theCache[found].cachedRSs.put(key, item);
    }
  }

  public synchronized static ResultSet getResultSet(String sql, Object[] params, Statement stmt) {
    synchronized (cacheLock) {
      Date now = Calendar.getInstance().getTime();
      ResultSet result = null;
      boolean isFixed = false;
      int cacheState = getCacheState(sql);
      if (cacheState == NOT_CACHED) {
        // ingore ordinary SQL
        return null;
      }
      ResultSetCache[] theCache;
      int found = -1;
      if (cacheState == IS_FIXED) {
        isFixed = true;
        theCache = fixedSQLCache;
      } else {
        theCache = notFixedSQLCache;
      }
      // search the SQL in the cache.
      for (int i = 0; i < theCache.length; i++) {
        if (theCache[i].sql != null && theCache[i].sql.equals(sql)) {
          found = i;
          break;
        }
      }
      if (found == -1) {// not found
        return null;
      }
      // found SQL, find the cached ResultSet.
      ResultSetCache rsc = theCache[found];
      Params key = new Params(params);
      bufferItem item = (bufferItem) rsc.cachedRSs.get(key);
      if (item != null) {
        // Age is measured in whole seconds since caching; an expired entry is dropped on lookup
        // and null is returned so the caller runs the query again.
        if (!isFixed
            && (now.getTime() - item.createDate.getTime()) / 1000 > item.secondOfInterval) {
          // invalid ResultSetCache, remove it.
          rsc.cachedRSs.remove(key);
        } else {
          // Each caller gets its own copy of the rows, so reading or changing one result set
          // cannot affect the cache or other readers.
          result = new Jdbc3ResultSet((BaseStatement) stmt, item.fields,
              (createBuffer(item.rows)), "", 0, 0, item.binaryCursor);
        }
      }
      return result;
    }
  }

  /**
   * create tuple buffer. for each byte[][] row contained in the tuples, create a deep copy and then put it to the buffer Vector.
   */
  private synchronized static Vector<Object> createBuffer(Vector<Object> tuples) {
    Vector<Object> result = new Vector<Object>();
    if (tuples == null || tuples.size() <= 0) {
      return result;
    }
    Iterator<Object> it = tuples.iterator();
    while (it.hasNext()) {
      // Every element must be a byte[][] row; null rows are skipped and null cells stay null in
      // the copy.
      byte[][] byteLine = (byte[][]) it.next();
      if (byteLine != null) {
        byte[][] newLine = new byte[byteLine.length][];
        for (int i = 0; i < byteLine.length; i++) {
          if (byteLine[i] != null) {
            newLine[i] = new byte[byteLine[i].length];
            System.arraycopy(byteLine[i], 0, newLine[i], 0, byteLine[i].length);
          }
        }
        result.add(newLine);
      }
    }
    return result;
  }
}
