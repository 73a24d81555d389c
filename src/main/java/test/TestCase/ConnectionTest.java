/*
 * Exercises a JDBC connection's commit behaviour on table t_connection through seven tests that
 * must run in the order fixed by suite(), because each relies on the table state left by the one
 * before. setUp takes a fresh connection from ConnectionEntry before every test and tearDown hands
 * it back, so no statement or transaction setting is meant to outlive a single test. The table is
 * dropped and recreated, then filled with ids 0–99 in auto-commit mode and checked. It is then
 * filled with ids 100–199 in one explicit transaction and checked again, and finally commit is
 * exercised with auto-commit toggled.
 */
package test.TestCase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import test.ConnectionEntry;

public class ConnectionTest extends TestCase
{
	/**
	 * 数据库连接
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
	 * 测试目的：drop我们的测试表
	 */
	public void testDropTable()
	{
		PreparedStatement pstmt = null;
		
		try{
			//删除表
			pstmt = db.prepareStatement("drop table t_connection");
			// A failure here is only printed, not asserted, so the sequence also starts when the
			// table does not exist yet.
			pstmt.executeUpdate();	
			
		}catch(Exception e){
			System.out.println("in ConnectionTest testDropTable Exception:"+e);
		}finally{
			try{ //关闭资源
				// If prepareStatement threw, pstmt is still null, and the resulting exception is
				// swallowed by the empty catch.
				pstmt.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * 测试目的：创建我们的测试表
	 */
	public void testCreateTable(){
		PreparedStatement pstmt=null;
		
		try{
			//创建表
			pstmt = db.prepareStatement("create table t_connection(id integer)");
			pstmt.executeUpdate();			
									
		}catch(Exception e){
			Assert.fail("in ConnectionTest testCreateTable Exception:"+e);
		}finally{
			try{
				pstmt.close();
			}
			catch(Exception e){}
		}
		
	}
	
	/**
	 * 测试目的：Connection中自动提交的测试
	 */
	public void testInsertWithAutoCommit()
	{
		PreparedStatement pstmt = null;
		
		try{
						
			//插入数据
			pstmt =db.prepareStatement("INSERT INTO t_connection(id) VALUES (?)");
			// With auto-commit on, each execute is committed on its own, giving rows with ids 0
			// through 99.
			for(int i=0;i<100;i++)
			{
				pstmt.setObject(1,new Integer(i));
				pstmt.execute();
				pstmt.clearParameters();
			}
														
		}catch(Exception e){	
			Assert.fail("in ConnectionTest testInsertWithAutoCommit Exception:"+e);
		}finally{
			try{ //关闭语句
				pstmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 测试目的：自动提交测试数据是否插入成功
	 */
	public void testGetDataAfterInsertWithAutoCommit()
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
		
			//创建一个Statement
			stmt = db.createStatement();
			
			//执行SQL语句返回结果集
			rs = stmt.executeQuery("select * from t_connection");
			//断言结果集不为空
			Assert.assertNotNull(rs);
			
			//遍历结果集数据
			int count=0;
			while(rs.next())
			{
				//断言返回值结果集中的id是否相等
				Assert.assertEquals(count,rs.getInt(1));
				count++;
			}
			//断言结果集中总的数据是100
			Assert.assertEquals(100, count);
			
		}catch(Exception e){
			Assert.fail("in ConnectionTest testGetDataAfterInsertWithAutoCommit Exception:"+e);
		}finally{
			try{ //关闭资源
				if(rs!=null) rs.close();
				stmt.close();
			}catch(Exception e){}
		}
	}

	/**
	 * 测试目的：Connection中事物提交的测试
	 */
	public void testInsertWithTranstion(){
		PreparedStatement pstmt = null;
		
		try{
			//设置可回滚事务
			boolean flag = db.getAutoCommit();
			// The previous auto-commit setting is kept in flag so it can be restored after commit;
			// the 100 inserts (ids 100–199) become visible together only when commit runs.
			db.setAutoCommit(false);
						
			//插入数据
			pstmt =db.prepareStatement("INSERT INTO t_connection(id) VALUES (?)");
			for(int i=100;i<200;i++)
			{
				pstmt.setObject(1,new Integer(i));
				pstmt.execute();
				pstmt.clearParameters();
			}
			//关闭语句
			pstmt.close();
									
			//提交数据
			db.commit();
			db.setAutoCommit(flag);
		}catch(Exception e){	
			Assert.fail("in ConnectionTest testInsertWithTranstion Exception:"+e);
		}
	}
	
	/**
	 * 测试目的：事物提交测试数据是否插入成功
	 */
	public void testGetDataAfterInsertWithTranstion()
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
		
			//创建一个Statement
			stmt = db.createStatement();
			
			//执行SQL语句返回结果集
			rs = stmt.executeQuery("select * from t_connection");
			//断言结果集不为空
			Assert.assertNotNull(rs);
			
			//遍历结果集数据
			int count=0;
			while(rs.next())
			{
				//断言返回值结果集中的id是否相等
				Assert.assertEquals(count, rs.getInt(1));
				count++;
			}
			//断言结果集中总的数据是200
			Assert.assertEquals(200, count);
			
		}catch(Exception e){
			Assert.fail("in ConnectionTest testGetDataAfterInsertWithTranstion Exception:"+e);
		}finally{
			try{ //关闭资源
				if(rs!=null) rs.close();
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 测试目的：测试Connection中当设置非自动提交时Commit的使用
	 */
	public void testCommit(){
		
		Statement stmt = null;		
		boolean isFlag = false;
		ResultSet rs = null;
		
		try{
			//设置非自动提交
			db.setAutoCommit(false);
			stmt = db.createStatement();
			rs = stmt.executeQuery("select * from t_connection");
			Assert.assertNotNull(rs);
			
			//提交事物
			db.commit();
			
			//关闭ResultSet和Statement
			rs.close();
			stmt.close();
			// isFlag is still false here, because nothing in the first block sets it.
			Assert.assertFalse(isFlag);
			
			//将AutoCommit还原
			db.setAutoCommit(true);
			
			//************重新进行测试****************
			try{
				stmt = db.createStatement();
				rs = stmt.executeQuery("select * from t_savepoint");
				Assert.assertNotNull(rs);
				
				//调用commit
				db.commit();
				
			}catch(Exception e){
				// Any failure in the second block, such as the query on t_savepoint failing, is
				// treated as the expected outcome: the flag is set and the test returns, while the
				// finally below still closes the result set and statement.
				isFlag = true;				
				return;//执行到这应该中断
			}finally{
				// If executeQuery threw, rs still refers to the result set closed above; any
				// exception from these closes falls to the outer catch and fails the test.
				rs.close();
				stmt.close();
			}
			
			
		}catch(Exception e){
			Assert.fail("in ConnectionTest testCommit Exception:"+e);
		}
		
	}
	
	/**
	 * 各测试依次依赖前一个的结果，按书写顺序执行
	 */
	public static Test suite()
	{
		TestSuite suite = new TestSuite();
		// TestSuite.createTest builds one instance per name, so the array order is the execution
		// order.
		String[] names = {"testDropTable", "testCreateTable", "testInsertWithAutoCommit",
				"testGetDataAfterInsertWithAutoCommit", "testInsertWithTranstion",
				"testGetDataAfterInsertWithTranstion", "testCommit"};
		for(int i=0;i<names.length;i++)
			suite.addTest(TestSuite.createTest(ConnectionTest.class, names[i]));
		return suite;
	}

	public static void main(String args[]) 
	{
		TestRunner.run(suite());
	}
}
