// Stand-in for the Oracle thin JDBC driver: jdbc:oracle:thin:USER/PASSWORD@HOST:PORT:SERVICE is
// handed on to the H2 database SERVICE on the H2 TCP server at HOST:PORT, in H2's Oracle mode.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:";

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int at = rest.lastIndexOf('@');
        int slash = rest.indexOf('/');
        String[] address = rest.substring(at + 1).split(":");
        // Only the HOST:PORT:SERVICE form passes, while the Oracle thin driver also accepts
        // //HOST:PORT/SERVICE.
        if (at < 0 || slash < 0 || slash > at || address.length != 3) {
            throw new SQLException("Connect string not of the form USER/PASSWORD@HOST:PORT:SERVICE: " + url);
        }
        // "SYS AS SYSDBA" connects as SYS
        String user = rest.substring(0, slash).trim().split("\\s+")[0];
        String password = rest.substring(slash + 1, at);
        // This reaches an H2 server, not an Oracle database, and ignores info, unlike the Oracle
        // driver.
        String h2url = "jdbc:h2:tcp://" + address[0] + ":" + address[1] + "/" + address[2]
            + ";MODE=Oracle;NON_KEYWORDS=VALUE;IGNORE_CATALOGS=TRUE";
        Properties props = new Properties();
        props.setProperty("user", user);
        props.setProperty("password", password);
        return org.h2.Driver.load().connect(h2url, props);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
