/*
 * Exercises a JDBC driver's java.sql.Blob support against a table named t_blob. Each test method
 * gets its own connection: setUp takes it from ConnectionEntry and tearDown releases it. The tests
 * build on one another's table state. The table is dropped and recreated, then filled with one row
 * per file in the configured directory. Its blob column is then rewritten through a
 * PreparedStatement, an updatable ResultSet, and the Blob's own setBytes, truncate and
 * setBinaryStream calls, with a read-back test after each of these writes. Several hard-coded
 * expectations, such as where "is" starts or the bytes "his i", assume the blob text written by
 * the update tests.
 */
package test.TestCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import test.ConnectionEntry;

/**
 * JUnit 3 runs each public void no-argument method whose name starts with test. ShowBlob lacks
 * that prefix, so it only runs when the read-back tests call it.
 */
public class BlobTest extends TestCase {
    /**
     * Replaced on every setUp, so a test must not keep this connection past tearDown.
     */
    Connection db = null;
    /**
     * Read once when the class loads and names the directory whose files become rows. If the path
     * is not a directory, File.listFiles returns null, and the loops over it then throw; the tests
     * turn that into a failure.
     */
    private static final String rootDir = ConnectionEntry.setting("blobDir");

    /**
     * 接口中各个方法的使用举例 下面方法的执行顺序为test() function order
     */
    public BlobTest() {
        super();
    }

    /**
     * Runs before every test method, so each test works on a fresh connection.
     */
    public void setUp() {
        db = ConnectionEntry.getConnection();
    }

    /**
     * Runs after every test method, including failed ones, handing the connection back to
     * ConnectionEntry.
     */
    public void tearDown() {
        ConnectionEntry.releaseConnection(db);
    }

    public void testDropTable() {
        // 删除表 void drop table
        PreparedStatement pstmt = null;
        try {
            // Dropping first lets testCreateTable succeed on a rerun. If the table does not exist,
            // the error is only printed, so this test still passes.
            pstmt = db.prepareStatement("drop table t_blob");
            pstmt.executeUpdate();
        } catch (Exception eDrop) {
            System.out.println("in BlobTest testDropTable Exception:" + eDrop);// 执行失败!
        } finally {
            try {
                // If prepareStatement threw, pstmt is still null here; the resulting exception is
                // swallowed like any other close error.
                pstmt.close();
            } catch (Exception e) {

            }
        }
    }

    public void testCreateTable() {
        // 创建表 void create table
        PreparedStatement pstmt = null;
        try {
            // id is the key that the later update tests match on, and filelength stores the source
            // size so the blob length can be checked against it.
            pstmt = db.prepareStatement("create table t_blob"
                                        + "(id integer primary key,"
                                        + "filename varchar(200),"
                                        + "bo blob," + "filelength integer)");
            pstmt.executeUpdate();
        } catch (Exception eCreate) {
            Assert.fail("in BlobTest testCreateTable Exception:"
                               + eCreate);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {

            }
        }
    }

    public void testInsertBlobData() {
        // 插入 unit insert
        // 向数据表中写入BLOB字段数据
        PreparedStatement pstmt = null;
        try {
            File root = new File(rootDir);
            pstmt = db
                    .prepareStatement("insert into t_blob (id,filename,bo,filelength) values (?,?,?,?)");
            File file[] = root.listFiles();
            // Each file gets an id equal to its index in the listFiles array, so the third file
            // becomes id 2. The update and read-back tests rely on that numbering.
            for (int i = 0; i < file.length; i++) {
                pstmt.setObject(1, new Integer(i));
                pstmt.setObject(2, file[i].getName());
                pstmt.setBlob(3, new FileBlob(file[i]));
                pstmt.setLong(4, file[i].length());
                pstmt.execute();
                // Clearing the parameters between rows keeps a binding from one file from carrying
                // over to the next execute.
                pstmt.clearParameters();
            }
        } catch (Exception eInsert) {
            Assert.fail("in BlobTest testInsertBlobData Exception:"
                               + eInsert);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testGetBlobAfterInsert() {
        // 验证insert方法 unit get
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            File root = new File(rootDir);
            // Lists the directory again and pairs row i (ordered by id) with file[i]. This pairing
            // only matches if listFiles returns the files in the same order as during the insert.
            File file[] = root.listFiles();
            pstmt = db
                    .prepareStatement("select id,filename,bo,filelength from t_blob order by id");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);
            int i = 0;
            while (rs.next()) {

                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);
                // 判断数据库当中的文件大小与原始文件相同
                int size = rs.getInt(4);
                // Checks both the stored filelength and the blob's actual length against the file
                // size; the int column is widened so assertEquals(long, long) is used.
                Assert.assertEquals(file[i].length(), rs.getInt(4));
                Assert.assertEquals(file[i].length(), bo.length());
                i++;
            }

        } catch (Exception eGet) {
            // Only Exceptions reach this catch; JUnit assertion failures are Errors and propagate
            // unchanged.
            Assert.fail("in BlobTest testGetBlob Exception:" + eGet);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    /**
     * Reads every row of t_blob, in no stated order, and asserts only that each blob value is
     * non-null.
     */
    public void ShowBlob() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            File root = new File(rootDir);

            File file[] = root.listFiles();
            pstmt = db
                    .prepareStatement("select id,filename,bo,filelength from t_blob");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);
            int i = 0;
            while (rs.next()) {

                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);

            }

        } catch (Exception eGet) {
            Assert.fail("in BlobTest testGetBlob Exception:" + eGet);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testUpdateBlobUsingPreparedStatement() {
        // 往数据表中按指定条数写BLOB字段
        PreparedStatement pstmt = null;
        try {
            File root = new File(rootDir);

            // Matches rows by the ids 0..n-1 assigned in testInsertBlobData, giving every row the
            // same replacement bytes; an id with no row simply updates nothing.
            pstmt = db.prepareStatement("update t_blob set bo = ? where id = ?");
            File file[] = root.listFiles();
            for (int i = 0; i < file.length; i++) {
                // The new text begins with "This is", which the later position and getBytes
                // assertions depend on.
                pstmt
                        .setBlob(
                                1,
                                new ByteBlob(
                                        new String(
                                                "This is changed data (PreparedStatement setBlob)...........")
                                                .getBytes()));
                pstmt.setObject(2, new Integer(i));
                pstmt.execute();
                pstmt.clearParameters();
            }

        } catch (Exception eUpdatePrepared) {
            Assert.fail("in BlobTest testUpdateBlobUsingPreparedStatement Exception:"
                               + eUpdatePrepared);
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testGetBlobAfterPreparedStatementUpdate() {
        // 验证 unit updateBlobUsingPreparedStatement update

        System.out.println("\n\n\n");
        System.out.println("After PreparedStatement Update ..............");

        try {
            // ShowBlob already turns its own exceptions into failures, and assertion failures are
            // Errors, so this catch sees little beyond unexpected runtime errors.
            ShowBlob();
        } catch (Exception eGetAfterUpdate) {
            System.out
                    .println("in BlobTest testGetBlobAfterPreparedStatementUpdate Exception:"
                               + eGetAfterUpdate);
        }

    }

    public void testUpdateBlobUsingResultSet() {
        // 更新所有记录中的BLOB字段
        Statement stmt = null;
        ResultSet rs = null;
        int count = 0;

        try {

            stmt = db.createStatement();
            stmt.close();

            // 可滚动、可更新的结果集
            stmt = db.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                      ResultSet.CONCUR_UPDATABLE,
                                      ResultSet.CLOSE_CURSORS_AT_COMMIT);

            rs = stmt.executeQuery("select id,filename,bo from t_blob");

            Assert.assertNotNull(rs);

            // 最多处理 fetch size 行
            int remain = rs.getFetchSize();

            while (rs.next()) {
                if (remain-- > 0) {
                    // Each processed row's id grows by 100 and its filename gets a "......"
                    // prefix, so id 0 becomes 100 and "a.txt" becomes "......a.txt".
                    rs.updateInt(1, rs.getInt(1) + 100);
                    rs.updateString(2, "......" + rs.getString(2));
                    rs
                            .updateBlob(
                                    3,
                                    new ByteBlob(
                                            new String(
                                                    "This is changed data (ResultSet updateBlob)(汉字)...........")
                                                    .getBytes()));
                    // The pending column changes are sent to the database only by this call.
                    rs.updateRow(); // 进行实际的数据库修改
                    System.out.println("更新后的的OID为:" + rs.getString(4));
                    System.out.println("新的数据"
                                       + displayStream(rs.getBlob(3)
                                               .getBinaryStream()));
                    // Compares against the byte length of the same literal in the default charset,
                    // so the check does not depend on how many bytes the Chinese characters take.
                    Assert
                            .assertEquals(
                                    "This is changed data (ResultSet updateBlob)(汉字)...........".getBytes().length,
                                    rs.getBlob(3).length());

                    // The insert row is a separate buffer. Its id of 1000 + count gives the first
                    // inserted row 1000, the next 1001, and so on, which stays clear of the ids
                    // produced by the +100 update.
                    rs.moveToInsertRow();
                    rs.updateObject(1, new Integer(1000 + count));
                    rs.updateString(2, "filename");
                    rs
                            .updateBlob(
                                    3,
                                    new ByteBlob(
                                            new String(
                                                    "This is inserting data (ResultSet updateBlob)(新添加的)...........")
                                                    .getBytes()));
                    rs.insertRow(); // 进行实际的记录添加
                    count++;
                    System.out.println("新的OID为:" + rs.getString(4));
                    System.out.println("新插入的数据"
                                       + displayStream(rs.getBlob(3)
                                               .getBinaryStream()));

                    Assert
                            .assertEquals(
                                    "This is inserting data (ResultSet updateBlob)(新添加的)...........".getBytes().length,
                                    rs.getBlob(3).length());

                    // Returns the cursor to the row it was on before the insert, so the next
                    // rs.next continues from there.
                    rs.moveToCurrentRow();
                    System.out.println("记数：" + count);
                } else {

                    break;

                }

            }

            System.out
                    .println("---------------------------------------------------");

            // Rewinds to read back every row the result set holds and print its blob text.
            rs.beforeFirst();

            while (rs.next()) {

                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);
                // 读取刚刚修改了的Blob字段内容
                System.out.println(displayStream(bo.getBinaryStream()));
            }

            System.out
                    .println("---------------------------------------------------");

            // 重新实例化stmt 直接提交，以保留测试的内容
            stmt.close();
            stmt = db.createStatement();
            // Commit makes the updated and inserted rows permanent for the tests that follow.
            db.commit();

        } catch (Exception eUpdateResultSet) {
            Assert.fail("in BlobTest testUpdateBlobUsingResultSet Exception:"
                               + eUpdateResultSet);
        } finally {
            try {

                if (rs != null) rs.close();
                stmt.close();

            } catch (Exception ee) {

            }
        }
    }

    public void testGetBlobAfterResultSetUpdate() {
        // 验证 unit updateBlobUsingResultSet update

        System.out.println("\n\n\n");
        System.out.println("After ResultSet Update ..............");

        try {
            // Any exception not already turned into a failure by ShowBlob is printed rather than
            // failing this test.
            ShowBlob();
        } catch (Exception eGetAfterUpdate) {
            System.out
                    .println("in BlobTest testGetBlobAfterResultSetUpdate Exception:"
                               + eGetAfterUpdate);
        }

    }

    public void testBlobSetBytes() {
        // setBytes方法
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = db.prepareStatement("select id,filename,bo from t_blob");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);

            while (rs.next()) {
                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);

                /**
                 * @param pattern -- The byte array to be searched for
                 * @param start -- The position in the BLOB value at which to
                 *            begin searching; the first position is 1
                 * @return The position at which the pattern begins, else -1
                 */
                long pos;
                // Blob positions start at 1. In "This is...", T is 1 and h is 2, so the first "is"
                // starts at 3.
                pos = bo.position(new String("is").getBytes(), 1L);
                Assert.assertEquals(pos, 3);

                // Searches with another Blob as the pattern: "is is" spans positions 3 to 7 of
                // "This is", so the expected start is again 3.
                pos = bo.position(new ByteBlob(new String("is is").getBytes()),
                                  1L);
                Assert.assertEquals(pos, 3);

                // A blob searched for inside itself from position 1 matches at 1.
                pos = bo.position(bo, 1L);
                Assert.assertEquals(pos, 1);

                /**
                 * @param pos -- the position in the BLOB object at which to
                 *            start writing; the first position is 1
                 * @param bytes -- the array of bytes to be written to the BLOB
                 *            value that this Blob object represents
                 * @return the number of bytes written
                 */
                int length = bo.setBytes(6,
                                         new String("is(ed)中文").getBytes());

                // 返回所改变的字节个数

                Assert.assertEquals(length, 10);

            }

        } catch (Exception eSetBytes) {
            Assert.fail("in BlobTest testBlobSetBytes Exception:"
                               + eSetBytes);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testGetBlobAfterBlobSetBytes() {
        // 验证 unit setBytes method

        System.out.println("\n\n\n");
        System.out.println("After Blob.setBytes()..............");

        try {
            // The same read-back as the other After tests; an unexpected exception is printed
            // rather than failing.
            ShowBlob();
        } catch (Exception eGetAfterUpdate) {
            System.out
                    .println("in BlobTest testGetBlobAfterBlobSetBytes Exception:"
                               + eGetAfterUpdate);
        }

    }

    public void testBlobTruncate() {
        // truncate 方法测试

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = db.prepareStatement("select id,filename,bo from t_blob");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);

            while (rs.next()) {

                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);

                // Keeps only the first 10 bytes of each row's blob value; for a value such as
                // "This is(ed)..." that leaves "This is(ed".
                bo.truncate(10);

            }

        } catch (Exception eTruncate) {
            Assert.fail("in BlobTest testBlobTruncate Exception:"
                               + eTruncate);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }

    }

    public void testGetBlobAfterBlobTruncate() {
        // 验证 unit truncate method

        System.out.println("\n\n\n");
        System.out.println("After Blob.truncate()..............");

        try {
            ShowBlob();
        } catch (Exception eGetAfterUpdate) {
            System.out
                    .println("in BlobTest testGetBlobAfterBlobTruncate Exception:"
                               + eGetAfterUpdate);
        }

    }

    public void testBlobGetBytes() {

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = db.prepareStatement("select id,filename,bo from t_blob");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);

            byte[] buf = null;

            while (rs.next()) {

                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);

                // Copies 5 bytes starting at position 2; for data beginning "This is", that is h,
                // i, s, space, i, hence "his i".
                buf = bo.getBytes(2, 5);

                String result = new String(buf);

                Assert.assertEquals(result, "his i");
            }

        } catch (Exception eGetBytes) {
            Assert.fail("in BlobTest testBlobGetBytes Exception:"
                               + eGetBytes);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testBlobSetBinaryStream() {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = db.prepareStatement("select id,filename,bo from t_blob");
            rs = pstmt.executeQuery();
            Assert.assertNotNull(rs);

            while (rs.next()) {
                Blob bo = rs.getBlob(3);
                Assert.assertNotNull(bo);

                // The stream writes from position 3 on, so the bytes of 改变 replace the blob's
                // bytes starting at its third byte.
                OutputStream output = bo.setBinaryStream(3);
                output.write("改变".getBytes());
                output.close();
            }
        } catch (Exception eSetBinaryStream) {
            Assert.fail("in BlobTest testBlobSetBinaryStream Exception:"
                               + eSetBinaryStream);
        } finally {
            try {
                if (rs != null) rs.close();
                pstmt.close();
            } catch (Exception ee) {

            }
        }
    }

    public void testGetBlobAfterBlobSetBinaryStream() {
        System.out.println("\n\n\n");
        System.out.println("After Blob.setBinaryStream()..............");

        try {
            // Prints the blob state after the stream write; exceptions ShowBlob does not convert
            // are printed only.
            ShowBlob();
        } catch (Exception eGetBytes) {
            System.out
                    .println("in BlobTest testGetBlobAfterBlobSetBinaryStream Exception:"
                               + eGetBytes);
        }
    }

    public static void main(String args[]) {
        // Lets the suite run from the command line through JUnit's text runner.
        TestRunner.run(BlobTest.class);

    }

    /**
     * Copies the stream one byte at a time until read returns -1, then decodes the collected bytes
     * with the default charset. On any exception it prints the stack trace and returns null, which
     * the callers then print as "null". Holding the lock on this serialises concurrent calls on
     * the same test instance.
     */
    public String displayStream(InputStream in) {
        synchronized (this) {
            int i = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                while ((i = in.read()) != -1) {
                    out.write(i);
                }
                return out.toString();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            return null;
        }// synchronized
    }

}
