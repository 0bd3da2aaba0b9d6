package example;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

/** Reads and sets the example database in the tests, as SYS through the thin driver. */
public class ExampleDatabase {

    /** The rows of a one-column query (values as parameters), joined by spaces; null for an update. */
    public static String query(String connect, String sysPassword, String sql, String... values) throws Exception {
        try (Connection conn = new OracleDriver().connect("jdbc:oracle:thin:SYS/" + sysPassword + "@" + connect,
                 new Properties());
             PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            if (!st.execute()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (ResultSet rs = st.getResultSet(); rs.next(); ) {
                sb.append(sb.length() == 0 ? "" : " ").append(rs.getString(1));
            }
            return sb.toString();
        }
    }
}
