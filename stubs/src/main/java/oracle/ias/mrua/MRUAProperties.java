// Stand-in for the upgrade assistant's settings: one key per getter and putter name (getOIDHost
// reads OIDHost) in the settings the host loaded; getCmdEnv answers the run's one Environment.
package oracle.ias.mrua;

import java.util.Properties;

import oracle.ias.upgrade.Environment;

public class MRUAProperties {

    private Properties m_settings;
    private Environment m_cmdEnv;

    public MRUAProperties(Properties settings) {
        m_settings = settings;
        m_cmdEnv = new Environment(settings);
        ExecCommand.s_props = this;
    }

    public Environment getCmdEnv() { return m_cmdEnv; }

    public String getCheckMode() { return m_settings.getProperty("CheckMode"); }
    public String getDBConnectAlias() { return m_settings.getProperty("DBConnectAlias"); }
    public String getDBConnectString() { return m_settings.getProperty("DBConnectString"); }
    public String getDBGlobalName() { return m_settings.getProperty("DBGlobalName"); }
    public String getDBVersion() { return m_settings.getProperty("DBVersion"); }
    public String getDatabaseProductName() { return m_settings.getProperty("DatabaseProductName"); }
    public String getDatabaseProductVersion() { return m_settings.getProperty("DatabaseProductVersion"); }
    public String getDriverName() { return m_settings.getProperty("DriverName"); }
    public String getDriverVersion() { return m_settings.getProperty("DriverVersion"); }
    public String getErrorMode() { return m_settings.getProperty("ErrorMode"); }
    public String getHostPortSid() { return m_settings.getProperty("HostPortSid"); }
    public String getMainLogPath() { return m_settings.getProperty("MainLogPath"); }
    public String getOIDAdministrator() { return m_settings.getProperty("OIDAdministrator"); }
    public String getOIDAdministratorPassword() { return m_settings.getProperty("OIDAdministratorPassword"); }
    public String getOIDHost() { return m_settings.getProperty("OIDHost"); }
    public String getOIDSSLPort() { return m_settings.getProperty("OIDSSLPort"); }
    public String getOracleHome() { return m_settings.getProperty("OracleHome"); }
    public String getOracleSid() { return m_settings.getProperty("OracleSid"); }
    public String getOutLogPath() { return m_settings.getProperty("OutLogPath"); }
    public String getRepcaOracleHome() { return m_settings.getProperty("RepcaOracleHome"); }
    public String getSYSPassword() { return m_settings.getProperty("SYSPassword"); }
    public String getSourceMrc() { return m_settings.getProperty("SourceMrc"); }
    public String getTargetMrc() { return m_settings.getProperty("TargetMrc"); }
    public String getTempDir() { return m_settings.getProperty("TempDir"); }
    public String getTypeOfUpgrade() { return m_settings.getProperty("TypeOfUpgrade"); }
    public String getUpgradeMode() { return m_settings.getProperty("UpgradeMode"); }
    public String getVersioningPackage() { return m_settings.getProperty("VersioningPackage"); }
    public String getXmlFileName() { return m_settings.getProperty("XmlFileName"); }

    public void putDBConnectString(String value) { m_settings.setProperty("DBConnectString", value); }
    public void putDBGlobalName(String value) { m_settings.setProperty("DBGlobalName", value); }
    public void putHostPortSid(String value) { m_settings.setProperty("HostPortSid", value); }
    public void putOIDSSLPort(String value) { m_settings.setProperty("OIDSSLPort", value); }
}
