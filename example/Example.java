/*
 * Loads the driver class, connects, recreates a two-column table, inserts one row per name by
 * reusing a single prepared statement with new parameters, then prints the rows in id order.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Connects to the stand-in, creates a table, inserts two rows and prints them. */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    // Loading the class runs the driver's static block, which registers it with DriverManager so
    // the URL below finds it.
    Class.forName("com.mirozo.Driver");
    try (Connection con = DriverManager.getConnection("jdbc:kingbase://127.0.0.1:54321/TEST", "SYSTEM", "MANAGER")) {
      Statement st = con.createStatement();
      st.execute("drop table if exists example");
      st.execute("create table example(id integer, name varchar(20))");
      PreparedStatement ps = con.prepareStatement("insert into example values (?, ?)");
      String[] names = {"first", "second"};
      for (int i = 0; i < names.length; i++) {
        ps.setInt(1, i + 1);
        ps.setString(2, names[i]);
        ps.executeUpdate();
      }
      ResultSet rs = st.executeQuery("select id, name from example order by id");
      while (rs.next())
        System.out.println(rs.getInt("id") + " " + rs.getString("name"));
    }
  }
}
