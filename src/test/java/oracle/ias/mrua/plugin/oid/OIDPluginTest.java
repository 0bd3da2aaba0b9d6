/*
 * Drives the upgrade-assistant plug-in as its host does: it loads the class named by PluginClass
 * reflectively, calls doPrecheck, and in some tests then calls doUpgrade. Before each test it
 * makes a fresh copy of the example homes, an H2 database built by the settings' DatabaseSetup
 * scripts, and an in-memory directory. The assertions read back the retry file oidretry.dat, the
 * command environment in MRUAProperties, the registry tables queried as SYS, the oidctl and
 * opmnctl logs, instance config files and directory entries. The admin server's MBean is
 * registered only by the tests that call registerComponentMBean, and stop() removes it.
 */
package oracle.ias.mrua.plugin.oid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.RequiredModelMBean;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import example.Example;
import example.ExampleDatabase;
import oracle.ias.mrua.MRUAProperties;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The upgrade-assistant plug-in as its host calls it, on the example database and directory. */
class OIDPluginTest {

    /**
     * Base DN under which the upgrade is expected to leave password-policy entries.
     */
    private static final String COMMON = "cn=Common,cn=Products,cn=OracleContext";

    private final File m_work = new File("target/test-work/upgrade-assistant");
    /**
     * The platform MBean server lives for the whole JVM, so an MBean registered in one test would
     * remain in the next unless stop() unregisters it.
     */
    private final MBeanServer m_mbeans = ManagementFactory.getPlatformMBeanServer();
    private Properties m_settings;
    private Server m_db;
    private InMemoryDirectoryServer m_directory;
    private MRUAProperties m_env;
    private OIDPlugin m_plugin;

    @BeforeEach
    void start() throws Exception {
        // The order matters: the database's port and SYS password and the directory's ports all
        // come from these prepared settings, and prepare wipes m_work first.
        m_settings = Example.prepare(Example.EXAMPLE + "/mrua.properties", m_work);
        m_db = Example.startDatabase(m_settings.getProperty("IDMDatabaseUrl"), "SYS",
            m_settings.getProperty("SYSPassword"), m_settings.getProperty("DatabaseSetup"), new File(m_work, "db"));
        m_directory = Example.startDirectory(m_settings);
    }

    @AfterEach
    void stop() throws Exception {
        // shutDown(true) also closes connections the plug-in may have left open.
        m_directory.shutDown(true);
        m_db.stop();
        ObjectName mbean = new ObjectName(m_settings.getProperty("AdminServerMBean"));
        // Only some tests register the MBean, and unregisterMBean throws InstanceNotFoundException
        // for a name that is not registered.
        if (m_mbeans.isRegistered(mbean)) {
            m_mbeans.unregisterMBean(mbean);
        }
    }

    /** The plug-in as the host loads it, on the test's settings. */
    private int precheck() throws Exception {
        // The env and the plug-in are kept in fields so that later calls in the same test
        // (doUpgrade, getCmdEnv, getCfgsetEntry) use the objects the precheck filled; calling
        // precheck again replaces both.
        m_env = new MRUAProperties(m_settings);
        // The host passes the settings' LogLevel as the fourth argument; here it is fixed at
        // NOTIFICATION.
        m_plugin = (OIDPlugin) Class.forName(m_settings.getProperty("PluginClass"))
            .getConstructor(String.class, String.class, String.class, String.class, MRUAProperties.class)
            .newInstance("OID", "Oracle Internet Directory", "Oracle", "NOTIFICATION", m_env);
        // The tests expect 0 when the upgrade may go ahead, 1 when the schema is already upgraded,
        // and 13 for an unsupported version.
        return m_plugin.doPrecheck(m_env);
    }

    private void registerComponentMBean() throws Exception {
        m_mbeans.registerMBean(new RequiredModelMBean(), new ObjectName(m_settings.getProperty("AdminServerMBean")));
    }

    private Path instanceFile(String name) {
        return Path.of(m_settings.getProperty("DestInstanceHome"), name);
    }

    private String read(Path file) throws Exception {
        // An absent file reads as "", so assertTrue(contains) checks fail with the empty content
        // shown in the message.
        return Files.exists(file) ? Files.readString(file) : "";
    }

    private String query(String sql, String... values) throws Exception {
        // Each call opens a new SYS connection; the result is null for an UPDATE and the
        // space-joined rows for a SELECT.
        return ExampleDatabase.query(m_settings.getProperty("IDMDatabaseUrl"), m_settings.getProperty("SYSPassword"), sql, values);
    }

    private void setRegistry(String version, String status, String upgraded) throws Exception {
        // Only the OID row is changed, so setting "Y" or "N" in UPGRADED affects only this
        // component.
        query("UPDATE SCHEMA_VERSION_REGISTRY SET VERSION = ?, STATUS = ?, UPGRADED = ? WHERE COMP_ID = 'OID'",
            version, status, upgraded);
    }

    @Test
    void precheckFrom1014RecordsTheNamesTheRegistryPortsAndTheRegistration() throws Exception {
        registerComponentMBean();
        assertEquals(0, precheck());
        String retry = read(instanceFile("OID/temp/oidretry.dat"));
        for (String line : new String[]{"INSTANCE_NAME=asinst_1", "COMPONENT_NAME=oid1", "SSL_PORT=13131",
                                        "NONSSL_PORT=13060", "CONFIGSET_NO=1", "SSL_ENABLE=1", "UPDATE_REG=true"}) {
            // The line separator is part of the match, so a value must end its line;
            // SSL_PORT=131310, for example, would not count as SSL_PORT=13131.
            assertTrue(retry.contains(line + System.lineSeparator()), line + " in " + retry);
        }
        // The non-SSL port written to the retry file must also be what the command environment
        // reports.
        assertEquals("13060", m_env.getCmdEnv().getOldOidNonSslPort());
    }

    @Test
    void precheckWithoutRetainPortsTakesThePortsFromPortsProp() throws Exception {
        m_settings.setProperty("RetainPorts", "false");
        assertEquals(0, precheck());
        assertEquals("3131", m_env.getCmdEnv().getOidSslPort());
        // With RetainPorts false the expected ports are 3131 and 3060 rather than the 13131 and
        // 13060 of the retained case.
        assertEquals("3060", m_env.getCmdEnv().getOldOidNonSslPort());
        String retry = read(instanceFile("OID/temp/oidretry.dat"));
        assertTrue(retry.contains("UPDATE_REG=false"), retry);
        // "SSL_PORT" is also a substring of "NONSSL_PORT", so this one check rules out both port
        // lines.
        assertFalse(retry.contains("SSL_PORT"), retry);
    }

    @Test
    void precheckAnswers1WhenAlreadyUpgradedAnd13ForAnUnsupportedVersion() throws Exception {
        setRegistry("11.1.1.7.0", "VALID", "Y");
        assertEquals(1, precheck());
        setRegistry("9.0.4.0.0", "VALID", "N");
        assertEquals(13, precheck());
        // Neither the already-upgraded precheck nor the unsupported-version precheck may leave a
        // retry file.
        assertFalse(Files.exists(instanceFile("OID/temp/oidretry.dat")));
    }

    @Test
    void aResumedPrecheckOfAPartlyUpgradedSchemaTakesTheRecordedValues() throws Exception {
        setRegistry("11.1.1.7.0", "UPGRADED", "Y");
        Files.createDirectories(instanceFile("OID/temp"));
        // This simulates a retry file left by an interrupted run, with names and a non-SSL port
        // (asinst_9, oid9, 3999) that differ from the example's asinst_1, oid1 and 13060. The
        // trailing "" gives the last line its separator.
        Files.writeString(instanceFile("OID/temp/oidretry.dat"), String.join(System.lineSeparator(),
            "INSTANCE_NAME=asinst_9", "COMPONENT_NAME=oid9", "SSL_PORT=13131", "NONSSL_PORT=3999",
            "CONFIGSET_NO=2", "SSL_INFO=true", "SSL_ENABLE=1", "SSL_AUTH=1", ""));
        assertEquals(0, precheck());
        // getOidInfo uses the keys COMP_NAME and INST_NAME, while the file uses COMPONENT_NAME and
        // INSTANCE_NAME.
        assertEquals("oid9", m_env.getCmdEnv().getOidInfo("COMP_NAME"));
        assertEquals("asinst_9", m_env.getCmdEnv().getOidInfo("INST_NAME"));
        assertEquals("3999", m_env.getCmdEnv().getOldOidNonSslPort());
    }

    @Test
    void upgradeFrom1014RunsEveryStepAndLeavesTheComponentValid() throws Exception {
        registerComponentMBean();
        assertEquals(0, precheck());
        // doUpgrade receives the same env that doPrecheck filled in.
        assertEquals(0, m_plugin.doUpgrade(m_env));

        assertEquals("11.1.1.7.0 VALID", query("SELECT VERSION || ' ' || STATUS FROM SCHEMA_VERSION_REGISTRY"));
        assertEquals("11gOID SUCCEEDED", query("SELECT COMPONENT || ' ' || STATUS FROM IMCFGREGISTRY"));
        String instance = m_settings.getProperty("DestInstanceHome");
        String oidctl = read(Path.of(m_settings.getProperty("OracleHome"), "bin/oidctl.log"));
        // The port and sport flags must carry the recorded non-SSL and SSL ports.
        assertTrue(oidctl.contains("flags=port=13060 sport=13131 add"), oidctl);
        assertTrue(oidctl.contains("TNS_ADMIN=" + instance + "/config"), oidctl);
        // The expected opmnctl order is: start, start oid1, update the registration, stop oid1,
        // start oid1 again. replaceAll cuts the arguments after updatecomponentregistration, so
        // they are not compared.
        assertEquals(String.join(System.lineSeparator(), "start", "startproc ias-component=oid1",
            "updatecomponentregistration", "stopproc ias-component=oid1", "startproc ias-component=oid1", ""),
            read(instanceFile("bin/opmnctl.log")).replaceAll("(updatecomponentregistration) .*", "$1"));
        assertTrue(read(instanceFile("config/OPMN/opmn/opmn.xml")).contains("id=\"DB_CONNECT_STR\" value=\"orcl10g\""));
        assertEquals("Replication wallet of the example 10g Oracle home (stand-in contents).\n",
            read(instanceFile("OID/admin/oidpwdrorcl")));
        assertTrue(m_directory.entryExists("cn=repld,cn=pwdPolicies," + COMMON));
        String config = "cn=oid1,cn=osdldapd,cn=subconfigsubentry";
        assertEquals("1", m_directory.getEntry(config).getAttributeValue("orclanonymousbindsflag"));
        assertEquals("1", m_directory.getEntry(config).getAttributeValue("orclsslenable"));
        assertTrue(m_directory.entryExists("cn=PwdPolicyEntry,cn=pwdPolicies," + COMMON));
        // A successful upgrade must delete the retry file.
        assertFalse(Files.exists(instanceFile("OID/temp/oidretry.dat")));
        // ports.prop is expected with "\r\n" line ends on every platform, unlike oidretry.dat,
        // which is checked with the platform separator.
        assertEquals(String.join("\r\n", "/oid1/asinst_1_SSLPort=13131", "/oid1/asinst_1_nonSSLPort=13060",
            "/opmn/asinst_1_remote=6701", ""), read(instanceFile("config/OPMN/opmn/ports.prop")));
    }

    @Test
    void aFailingSchemaScriptAnswers13AndLeavesTheComponentInvalid() throws Exception {
        assertEquals(0, precheck());
        // Overwriting oidi1100.sql after the precheck makes the schema script fail inside
        // doUpgrade; the registry must then still show 10.1.4.3.0, now INVALID.
        Files.writeString(Path.of(m_settings.getProperty("OracleHome"), "ldap/admin/oidi1100.sql"),
            "INSERT INTO NO_SUCH_TABLE VALUES(1);");
        assertEquals(13, m_plugin.doUpgrade(m_env));
        assertEquals("10.1.4.3.0 INVALID", query("SELECT VERSION || ' ' || STATUS FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    void theConfigsetAndTheUniqueNameComeFromTheDatabase() throws Exception {
        assertEquals(0, precheck());
        // The example database's values are configset 1 and unique name orcl.
        assertEquals("1", m_plugin.getCfgsetEntry());
        assertEquals("orcl", m_plugin.getDBUniqueName());
    }
}
