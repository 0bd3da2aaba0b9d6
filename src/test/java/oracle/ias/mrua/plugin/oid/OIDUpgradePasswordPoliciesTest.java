/*
 * Runs OIDUpgradePasswordPolicies against the in-memory directory loaded from the example LDIF.
 * One test supplies its own JNDI context; the other uses the constructor that takes host, port,
 * bind DN and password. Setup deletes the policy container so that each test must create it.
 * assertMigrated checks the copied policy's values, the pointer set on cn=Users, and that cn=Staff
 * does not exist. The first test also runs the upgrade a second time to show that a repeat adds
 * nothing.
 */
package oracle.ias.mrua.plugin.oid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import example.Example;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** OIDUpgradePasswordPolicies on the example directory, built either way. */
class OIDUpgradePasswordPoliciesTest {

    private static final String COMMON = "cn=Common,cn=Products,cn=OracleContext";
    /**
     * DN at which the migrated policy must be found.
     */
    private static final String COPY = "cn=PwdPolicyEntry,cn=pwdPolicies," + COMMON;

    private Properties m_settings;
    private InMemoryDirectoryServer m_directory;

    @BeforeEach
    void startDirectory() throws Exception {
        m_settings = Example.prepare(Example.EXAMPLE + "/mrua.properties", new File("target/test-work/policies"));
        m_directory = Example.startDirectory(m_settings);
        // UnboundID's delete throws if the entry is missing, so the example LDIF must contain this
        // container; removing it makes both tests exercise its creation.
        m_directory.delete("cn=pwdPolicies," + COMMON);
    }

    @AfterEach
    void stopDirectory() {
        m_directory.shutDown(true);
    }

    private void assertMigrated() throws Exception {
        Entry copy = m_directory.getEntry(COPY);
        assertEquals("5", copy.getAttributeValue("pwdminlength"));
        assertEquals("10", copy.getAttributeValue("pwdmaxfailure"));
        // The user search base must point at the copy, not at the original policy.
        assertEquals(COPY, m_directory.getEntry("cn=Users,cn=OracleContext").getAttributeValue("pwdPolicysubentry"));
        // getEntry gives null for a DN with no entry, so cn=Staff must be absent entirely, not
        // just lacking the attribute.
        assertNull(m_directory.getEntry("cn=Staff,cn=OracleContext"));
    }

    @Test
    void aPolicyIsCopiedUnderANewContainerAndTheUserSearchBasesPointAtItOnce() throws Exception {
        Hashtable<String,String> env = new Hashtable<String,String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://localhost:" + m_settings.getProperty("DirectoryPort"));
        env.put(Context.SECURITY_PRINCIPAL, "cn=orcladmin");
        env.put(Context.SECURITY_CREDENTIALS, m_settings.getProperty("OIDAdministratorPassword"));
        InitialDirContext ctx = new InitialDirContext(env);
        new OIDUpgradePasswordPolicies(ctx, Logger.getLogger("test")).doUpgrade();
        assertMigrated();
        // Index 1 relies on the objectClass values coming back in the order they were written,
        // with orclContainer second.
        assertEquals("orclContainer", m_directory.getEntry("cn=pwdPolicies," + COMMON).getObjectClassValues()[1]);

        int entries = m_directory.countEntries();
        new OIDUpgradePasswordPolicies(ctx, Logger.getLogger("test")).doUpgrade();
        // A second run on the same context must add no entries.
        assertEquals(entries, m_directory.countEntries());
        // This rules out a second copy nested under the first copy.
        assertFalse(m_directory.entryExists("cn=PwdPolicyEntry,cn=pwdPolicies," + COPY));
        ctx.close();
    }

    @Test
    void theHostPortConstructorAsTheFirstInstanceMigratesOverPlainLdap() throws Exception {
        // This connects over plain LDAP on DirectoryPort, not to the LDAPS listener.
        new OIDUpgradePasswordPolicies("localhost", m_settings.getProperty("DirectoryPort"), "cn=orcladmin",
            m_settings.getProperty("OIDAdministratorPassword")).doUpgrade();
        assertMigrated();

        // A wrong password must already fail in the constructor, before doUpgrade is called.
        assertThrows(Exception.class, () -> new OIDUpgradePasswordPolicies("localhost",
            m_settings.getProperty("DirectoryPort"), "cn=orcladmin", "wrong"));
    }
}
