/*
 * Round-trips one instant through the DATE, TIME, TIMESTAMP and TIMESTAMPTZ columns of
 * T_DataAndTimeAndTimestamp. The table is dropped and recreated, a single row is inserted from
 * currentDate, and the date and time read back are compared as formatted text. Insert and read
 * both use the static currentDate, so the comparison needs them to run in the same JVM, after the
 * table is created and before any further insert.
 */
package test.TestCase;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import test.ConnectionEntry;

public class DataAndTimeAndTimestampTest extends TestCase
{
	
	/**
	 * 连接
	 */
	Connection db=null;
	/**
	 * 当前日期
	 */
	private static long currentDate = Calendar.getInstance().getTime().getTime();
	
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
			stmt.executeUpdate("drop table T_DataAndTimeAndTimestamp");
						
		}catch(Exception e){
			System.out.println("in DataAndTimeAndTimestampTest testDropTable Exception:"+e);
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
			stmt.executeUpdate("create table T_DataAndTimeAndTimestamp (d DATE,t TIME,ts TIMESTAMP,tsz TIMESTAMPTZ)");
						
		}catch(Exception e){
			Assert.fail("in DataAndTimeAndTimestampTest testCreateTable Exception:"+e);
		}finally{
			try{ 
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 测试插入数据
	 */
	public void testInsertData()
	{
		PreparedStatement pstmt = null;
		
		try{
			pstmt = db.prepareStatement("insert into T_DataAndTimeAndTimestamp(d,t,ts,tsz) values (?,?,?,?)");
			// All four parameters come from the same millisecond value, and each column keeps only
			// the part its type stores.
			pstmt.setDate(1,new Date(currentDate));
			pstmt.setTime(2,new Time(currentDate));
			pstmt.setTimestamp(3,new Timestamp(currentDate));
			pstmt.setTimestamp(4,new Timestamp(currentDate));
			pstmt.execute(); 

		}catch(Exception e){
			Assert.fail("in DataAndTimeAndTimestampTest testInsertData Exception:"+e);
		}finally{
			try{
				pstmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 测试取出Date Time Timestamp数据
	 */
	public void testGetDateData(){
		Statement stmt=null;
		ResultSet rs=null;
		
		try{
			stmt = db.createStatement();
			rs = stmt.executeQuery("select d,t,ts,tsz from T_DataAndTimeAndTimestamp");
			Assert.assertNotNull(rs);			
			// Only the first row is read, and this assertion fails if the table is empty.
			Assert.assertTrue(rs.next());
			
			Date d = rs.getDate(1);
			Time t = rs.getTime(2);
			Timestamp ts = rs.getTimestamp(3);
			Timestamp tsz = rs.getTimestamp(4);
			
			java.util.Date tmpDate = new java.util.Date(currentDate);
			Time tmpTime = new Time(currentDate);
			Timestamp tmpts = new Timestamp(currentDate);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Comparing formatted strings rather than objects ignores what each column drops: for
			// DATE only year, month and day count, and for TIME only hours, minutes and seconds,
			// so milliseconds are never compared.
			Assert.assertEquals(df.format(tmpDate), df.format(d));
			df = new SimpleDateFormat("HH:mm:ss");
			Assert.assertEquals(df.format(tmpTime), df.format(t));
			
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
		}catch(Exception e){
			Assert.fail("in DataAndTimeAndTimestampTest testGetDateData Exception:"+e);
		}finally{
			try{
				if(rs!=null) rs.close();
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	 public static void main(String args[]) 
	 {
	    TestRunner.run(DataAndTimeAndTimestampTest.class);
	}

		 
}
