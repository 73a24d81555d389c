/*
 * Checks server-side cursor handling over a table named test: the table is dropped (a failure is
 * only printed), recreated with an integer primary key and a name column, and then a cursor is
 * declared over it, all its rows are fetched and the cursor is closed. setUp gives each test its
 * own connection from ConnectionEntry and tearDown returns it.
 */
package test.TestCase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

import test.ConnectionEntry;

public class CursorTest extends TestCase
{
	/**
	 * 连接
	 */
	Connection db=null;
	
	public void setUp()
	{
		db = ConnectionEntry.getConnection();
	}
	
	public void tearDown()
	{
		ConnectionEntry.releaseConnection(db);
	}
	
	/**
	 * 删除测试的数据表
	 */
	public void testDropTable()
	{
		Statement stmt = null;
		
		try{			
			//删除表
			stmt = db.createStatement();
			stmt.executeUpdate("drop table test");
						
		}catch(Exception e){
			System.out.println("in CursorTest testDropTable Exception:"+e);
		}finally{
			try{ 
				stmt.close();
			}catch(Exception e){}
		}
	}

	/**
	 * 创建测试的数据表
	 */
	public void testCreateTable(){
		Statement stmt = null;
		
		try{			
			//创建表
			stmt = db.createStatement();
			stmt.executeUpdate("create table test (id integer primary key,name varchar(100))");
						
		}catch(Exception e){
			fail("in CursorTest testCreateTable Exception:"+e);
		}finally{
			try{ 
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 游标测试
	 */
	public void testCursor(){
		
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			stmt = db.createStatement();
			// BEGIN and END bracket the cursor, so DECLARE, FETCH and CLOSE all run inside one
			// transaction block.
			stmt.execute("BEGIN");
			stmt.execute("DECLARE my_cursor CURSOR FOR SELECT id,name from test");
			rs = stmt.executeQuery("FETCH FORWARD ALL IN my_cursor");
			if(rs!=null){
				// Rows are only read, not checked; no rows are inserted in this class, so the loop
				// can run zero times and the test still passes.
				while(rs.next())
				{
					//只遍历结果集
				}
			}
			stmt.execute("CLOSE my_cursor");
			stmt.execute("END");
		}catch(Exception e){
			fail("testCursor Exception:"+e);
		}finally{
			try{
				if(rs!=null) rs.close();
				stmt.close();
			}catch(Exception e){}
		}
	}
}
