// Stand-in for the upgrade assistant's command environment: the host's settings (one key per
// getter name), the OID information the plug-in records, and the run's progress, root actions
// and admin server connection.
package oracle.ias.upgrade;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Properties;

import javax.management.MBeanServerConnection;

public class Environment {

    private Properties m_settings;
    private HashMap<String,String> m_oidInfo = new HashMap<String,String>();
    private UpgradeProgress m_progress = new UpgradeProgress();
    private RootActions m_rootActions;

    public Environment(Properties settings) {
        m_settings = settings;
        m_rootActions = new RootActions(settings.getProperty("OracleHome") + File.separator + "root.sh");
        HomeManager.s_sourceHome = settings.getProperty("SourceHome");
        HomeManager.s_destInstance = getDestInstanceHome();
    }

    public void initOidInfo() { m_oidInfo.clear(); }
    public String getOidInfo(String key) { return m_oidInfo.get(key); }
    public void setOidInfo(String key, String value) { m_oidInfo.put(key, value); }

    public String getIDMDatabaseUrl() { return m_settings.getProperty("IDMDatabaseUrl"); }
    public String getDestInstanceHome() { return m_settings.getProperty("DestInstanceHome"); }
    public String getODSPassword() { return m_settings.getProperty("ODSPassword"); }
    public String getWlsHost() { return m_settings.getProperty("WlsHost"); }
    public String getWlsPort() { return m_settings.getProperty("WlsPort"); }
    public String getWlsUserName() { return m_settings.getProperty("WlsUserName"); }
    public String getWlsPassword() { return m_settings.getProperty("WlsPassword"); }
    public boolean isGUIMode() { return Boolean.parseBoolean(m_settings.getProperty("GUIMode")); }
    public boolean isRetainPorts() { return Boolean.parseBoolean(m_settings.getProperty("RetainPorts")); }
    public boolean isWlsNeeded() { return Boolean.parseBoolean(m_settings.getProperty("WlsNeeded")); }

    public String getOidSslPort() { return m_settings.getProperty("OidSslPort"); }
    public void setOidSslPort(String port) { m_settings.setProperty("OidSslPort", port); }
    public String getOldOidNonSslPort() { return m_settings.getProperty("OldOidNonSslPort"); }
    public void setOldOidNonSslPort(String port) { m_settings.setProperty("OldOidNonSslPort", port); }
    public void setOIDConfigSetName(String name) { m_settings.setProperty("OIDConfigSetName", name); }
    public void setODSSMSchemaCreate(boolean create) { m_settings.setProperty("ODSSMSchemaCreate", String.valueOf(create)); }

    public String getOIDRetryFilename() {
        return getDestInstanceHome() + File.separator + "OID" + File.separator + "temp"
            + File.separator + "oidretry.dat";
    }

    public UpgradeProgress getUpgradeProgress() { return m_progress; }
    public RootActions getRootActions() { return m_rootActions; }

    /** The admin server can't be had: its MBeans are looked for on the platform MBean server. */
    public MBeanServerConnection getWlsDomainRuntime() { return ManagementFactory.getPlatformMBeanServer(); }
}
