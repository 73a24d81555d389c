/*
 * Builds the driver's data source in setUp from a fixed database name, port and credentials plus a
 * server name read from ConnectionEntry, and testGetConnection checks that it yields a connection
 * of the driver's JDBC3 connection class. TestRunner does not run the two static helpers, because
 * they are static and not named test*. Each helper fills a map with the same five entries, mixing
 * plain strings and WeakReference wrappers as keys and values, requests garbage collection and
 * prints what remains, so the output of the WeakHashMap version can be compared with the HashMap
 * version.
 */
package test.TestCase;

import com.mirozo.KingbaseDataSource;
import com.mirozo.jdbc3.AbstractJdbc3Connection;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.sql.DataSource;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class DataSourceTest extends TestCase
{
	/**
	 * 数据源
	 */
	DataSource dataSource=null;
	
	public void setUp()
	{
		
		KingbaseDataSource ds = new  KingbaseDataSource ();
		ds.setDatabaseName("TEST");
		// Only the server name is configurable; the other settings are fixed here.
		ds.setServerName(test.ConnectionEntry.setting("server"));
		ds.setPortNumber(54321);
		ds.setUser("SYSTEM");
		ds.setPassword("MANAGER");		
		
		dataSource=ds;		 
	}
	
	public void tearDown()
	{
		dataSource=null;		
	}
	
	public void testGetConnection()
	{
		try{
		Assert.assertNotNull(dataSource);
		Connection con = dataSource.getConnection();
		Assert.assertNotNull(con);
		Assert.assertTrue(con instanceof AbstractJdbc3Connection);
		con.close();
		// Any exception is printed and turned into a failure through assertTrue(false).
		dataSource=null;		
		}catch(Exception e){
			System.out.println(e);
			Assert.assertTrue(false);
			}
	}
	public static void main(String args[]) 
	{
		TestRunner.run(DataSourceTest.class);
	}
	
	    
	    /**
	     * WeakHashMap 测试
	     * key1 key2 => value1 value2
	     * WeakReference key3 ,WeakReference value3
	     * WeakReference key4 ,value4
	     * key5,WeakReference value5
	     * System.gc后打印map中剩余的键值对
	     */
	    public static void mapWeakHashTest(){
		    WeakHashMap map = new WeakHashMap();
			String key3 = "key3";
			String value3 = "value3";
			
			String key4 = "key4";
			String value4 = "value4";
			
			String key5 = "key5";
			String value5 = "value5";
			
			map.put("key1", "value1");
			map.put("key2", "value2");
			
			// These WeakReference objects are referenced only by the map, and WeakHashMap holds
			// its keys weakly, so this entry may be dropped once System.gc actually runs a
			// collection.
			map.put(new WeakReference<String>(key3), new WeakReference<String>(value3));
			
			map.put(new WeakReference<String>(key4),value4);
			map.put(key5,new WeakReference<String>(value5));
			
			key3 = null;
			key4 = null;
			key5 = null;
			value5 = null;
			
			// System.gc is only a request, so whether any entry is cleared depends on the
			// collector.
			System.gc();
			
			Iterator it = map.keySet().iterator();
			while(it.hasNext())
			{
				try {
					Object key = it.next();
					// WeakReference does not override equals, so the lookup matches by identity on
					// the same key object the iterator returned.
					Object value = map.get(key);
					
					// Each branch unwraps whichever side is a WeakReference with get(), which
					// gives null if its referent has been cleared.
					if(key instanceof WeakReference && value instanceof WeakReference)
					{
						/**
						 * WeakReference.get()返回所引用的对象
						 * 如果返回结果是null，那么对象已被回收
						 */
						System.out.println("key = "+ ((WeakReference)key).get() +", value = "+ ((WeakReference)value).get());
					}else if(key instanceof WeakReference)
					{
						System.out.println("key = "+((WeakReference)key).get()+", value = "+value);
					}else if(value instanceof WeakReference){
						System.out.println("key = "+key+", value = "+((WeakReference)value).get());
					}else{
						System.out.println("key = "+key+", value = "+value);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}	 	
	    }
	    
	    /**
	     * hashMap 测试
	     * key1 key2 => value1 value2
	     * WeakReference key3 ,WeakReference value3
	     * WeakReference key4 ,value4
	     * key5,WeakReference value5
	     * System.gc后打印map中的键值对
	     */
	    public static void hashMapTest(){
		    //HashMap是一个hash表结构
		    HashMap map = new HashMap();
			String key3 = "key3";
			String value3 = "value3";
			
			String key4 = "key4";
			String value4 = "value4";
			
			String key5 = "key5";
			String value5 = "value5";
			
			map.put("key1", "value1");
			map.put("key2", "value2");
			
			// HashMap holds its keys strongly, so every entry stays in the map after collection;
			// only the referents inside the WeakReference wrappers can be cleared.
			map.put(new WeakReference<String>(key3), new WeakReference<String>(value3));
			
			map.put(new WeakReference<String>(key4),value4);
			map.put(key5,new WeakReference<String>(value5));
			
			key3 = null;
			key4 = null;
			key5 = null;
			value5 = null;
			
			System.gc();
			
			Iterator it = map.keySet().iterator();
			while(it.hasNext())
			{
				try {
					Object key = it.next();
					Object value = map.get(key);
					
					if(key instanceof WeakReference && value instanceof WeakReference)
					{
						System.out.println("key = "+((WeakReference)key).get()+", value = "+((WeakReference)value).get());
					}else if(key instanceof WeakReference)
					{
						System.out.println("key = "+((WeakReference)key).get()+", value = "+value);
					}else if(value instanceof WeakReference){
						System.out.println("key = "+key+", value = "+((WeakReference)value).get());
					}else{
						System.out.println("key = "+key+", value = "+value);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
	    }
}
