/*
 * Tests the patch-set plug-in through examine() and upgrade(), each test on a fresh copy of the
 * example homes and an H2 database set up from update.properties. The plug-in is built on a
 * PlanStep that wraps the settings. Results are read back from UPGRADE_HISTORY, which lists the
 * scripts that ran, and from the schema version registry.
 */
package oracle.ias.update.plugin.oid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import example.Example;
import example.ExampleDatabase;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The patch-set plug-in as its host calls it, on the example database. */
class OIDPluginTest {

    private final File m_work = new File("target/test-work/patch-set-update");
    private Properties m_settings;
    private Server m_db;

    @BeforeEach
    void startDatabase() throws Exception {
        // This uses its own work folder, so it does not share files with the upgrade-assistant
        // tests.
        m_settings = Example.prepare(Example.EXAMPLE + "/update.properties", m_work);
        m_db = Example.startDatabase(m_settings.getProperty("OID.ConnectString"), "SYS",
            m_settings.getProperty("OID.DBAPassword"), m_settings.getProperty("DatabaseSetup"), new File(m_work, "db"));
    }

    @AfterEach
    void stopDatabase() {
        m_db.stop();
    }

    private OIDPlugin plugin() {
        return new OIDPlugin(new PlanStep(m_settings));
    }

    private String query(String sql, String... values) throws Exception {
        return ExampleDatabase.query(m_settings.getProperty("OID.ConnectString"), m_settings.getProperty("OID.DBAPassword"), sql, values);
    }

    private void setRegistry(String version, String status) throws Exception {
        // Only the OID row is changed, so each examine sees exactly the version and status set
        // here.
        query("UPDATE SCHEMA_VERSION_REGISTRY SET VERSION = ?, STATUS = ? WHERE COMP_ID = 'OID'", version, status);
    }

    @Test
    void upgradeFromPS3RunsPS4ToPS6InOrderAndLeavesTheEntryValid() throws Exception {
        OIDPlugin plugin = plugin();
        assertEquals(PluginStatus.SUCCESS, plugin.examine());
        assertEquals(PluginStatus.SUCCESS, plugin.upgrade());
        // Starting from the example's version, three scripts must run in version order; ORDER BY
        // ID lists them in the order they were recorded.
        assertEquals("oidi11115.sql oidi11116.sql oidi11117.sql", query("SELECT SCRIPT FROM UPGRADE_HISTORY ORDER BY ID"));
        assertEquals("11.1.1.7.0 VALID", query("SELECT VERSION || ' ' || STATUS FROM SCHEMA_VERSION_REGISTRY"));
    }

    @Test
    void examineAnswersAlreadyUpgradedOrFailureOutsideTheSupportedVersions() throws Exception {
        // Each examine gets a new plug-in. Per these cases, 11.1.1.7.0 VALID counts as already
        // upgraded, while 11.1.1.5.0 INVALID and 11.1.1.1.0 VALID both fail.
        setRegistry("11.1.1.7.0", "VALID");
        assertEquals(PluginStatus.ALREADY_UPGRADED, plugin().examine());
        setRegistry("11.1.1.5.0", "INVALID");
        assertEquals(PluginStatus.FAILURE, plugin().examine());
        setRegistry("11.1.1.1.0", "VALID");
        assertEquals(PluginStatus.FAILURE, plugin().examine());
    }

    @Test
    void aFailingScriptStopsTheUpgradeAndLeavesTheEntryNotValid() throws Exception {
        // Breaking the second script: the first must still run and be recorded, the third must not
        // run, and the registry must be left at 11.1.1.4.0 with status INVALID.
        Files.writeString(new File(m_work, "oraclehome/ldap/admin/oidi11116.sql").toPath(), "INSERT INTO NO_SUCH_TABLE VALUES(1);");
        assertEquals(PluginStatus.FAILURE, plugin().upgrade());
        assertEquals("oidi11115.sql", query("SELECT SCRIPT FROM UPGRADE_HISTORY"));
        assertEquals("11.1.1.4.0 INVALID", query("SELECT VERSION || ' ' || STATUS FROM SCHEMA_VERSION_REGISTRY"));
    }
}
