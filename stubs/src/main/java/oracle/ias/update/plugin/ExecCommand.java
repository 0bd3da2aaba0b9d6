// Stand-in for the patch-set update host's command runner: runs a SQL script as a user on a
// HOST:PORT:SERVICE database through the thin driver; H2's RunScript reads the script.
package oracle.ias.update.plugin;

import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

import org.h2.tools.RunScript;

public class ExecCommand {

    private static final ExecCommand s_instance = new ExecCommand();

    public static ExecCommand getInstance() {
        return s_instance;
    }

    /** 0 when every statement of the script ran, 1 otherwise; oracleHome is not needed here. */
    public int execSQL(String oracleHome, String script, String connect, String user, StringBuffer password) {
        try (Connection conn = new OracleDriver().connect("jdbc:oracle:thin:" + user + "/" + password
                 + "@" + connect, new Properties());
             Reader in = new FileReader(script)) {
            RunScript.execute(conn, in);
            return 0;
        } catch (Exception e) {
            System.err.println("SQL script " + script + " failed: " + e);
            return 1;
        }
    }
}
