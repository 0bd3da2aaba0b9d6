// Stand-in for the patch-set update host's plug-in base class: the host creates the plug-in on
// a plan step, then calls examine() and, on SUCCESS, upgrade(). Settings for a tag are read
// from the step as <tag>.ConnectString, <tag>.DBAName, <tag>.DBAPassword and <tag>.SchemaName.
package oracle.ias.update.plugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.plan.PlanStep;
import oracle.jdbc.OracleDriver;

public abstract class UpgradePlugin {

    public enum PluginStatus { SUCCESS, FAILURE, ALREADY_UPGRADED }

    protected Logger m_logger;
    private PlanStep m_step;

    public UpgradePlugin(PlanStep step) {
        m_step = step;
        m_logger = ODLLevel.getLogger(getClass().getName(), step.getSetting("LogLevel"));
    }

    public abstract PluginStatus examine();

    public abstract PluginStatus upgrade();

    public String getConnectionString(String tag) { return m_step.getSetting(tag + ".ConnectString"); }
    public String getDBAName(String tag) { return m_step.getSetting(tag + ".DBAName"); }
    public String getDBAPassword(String tag) { return m_step.getSetting(tag + ".DBAPassword"); }
    public String getSchemaName(String tag) { return m_step.getSetting(tag + ".SchemaName"); }
    public String getComponentOracleHome() { return m_step.getSetting("ComponentOracleHome"); }

    public Connection getDBAConnection(String tag) throws SQLException {
        return new OracleDriver().connect("jdbc:oracle:thin:" + getDBAName(tag) + "/"
            + getDBAPassword(tag) + "@" + getConnectionString(tag), new Properties());
    }

    public void setProgressPercent(int percent) {
        System.out.println("Progress: " + percent + "%");
    }
}
