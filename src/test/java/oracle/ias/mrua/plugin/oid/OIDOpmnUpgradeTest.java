/*
 * Runs OIDOpmnUpgrade against a fresh copy of the example homes made before each test. One test
 * upgrades component oid1 and reads the destination instance's opmn.xml back with XPath. The other
 * asks for a component the file does not have, and requires both an exception and an unchanged
 * file.
 */
package oracle.ias.mrua.plugin.oid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import example.Example;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** OIDOpmnUpgrade on a copy of the example homes. */
class OIDOpmnUpgradeTest {

    private Properties m_settings;
    private Path m_opmn;

    @BeforeEach
    void copyHomes() throws Exception {
        // Example.prepare deletes target/test-work/opmn before copying, so each test starts from
        // unmodified homes and the second test's byte comparison cannot see the first test's
        // write.
        m_settings = Example.prepare(Example.EXAMPLE + "/mrua.properties", new File("target/test-work/opmn"));
        m_opmn = Path.of(m_settings.getProperty("DestInstanceHome"), "config/OPMN/opmn/opmn.xml");
    }

    private OIDOpmnUpgrade opmnUpgrade() {
        return new OIDOpmnUpgrade(m_settings.getProperty("SourceHome"), m_settings.getProperty("DestInstanceHome"),
            Logger.getLogger("test"));
    }

    /**
     * XPath.evaluate without a return type gives the string value, and a node-set with no match
     * gives "", so a wrong path shows up as an empty actual value in the assertion.
     */
    private String value(Document doc, String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
    }

    @Test
    void theConnectValueLandsInTheComponentsDbConnectStrAndTheRestIsKept() throws Exception {
        opmnUpgrade().upgrade("oid1");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_opmn.toFile());
        // The component is found by its id attribute, and DB_CONNECT_STR must sit under that
        // component's environment element, not anywhere else in the file.
        assertEquals("orcl10g", value(doc, "//*[@id='oid1']/*[local-name()='environment']/*[@id='DB_CONNECT_STR']/@value"));
        // TNS_ADMIN, TEMP, the remote port and the process-type module id must keep their original
        // values through the upgrade.
        assertEquals("$ORACLE_INSTANCE/config", value(doc, "//*[@id='TNS_ADMIN']/@value"));
        assertEquals("/tmp", value(doc, "//*[@id='TEMP']/@value"));
        assertEquals("6701", value(doc, "//*[local-name()='port']/@remote"));
        assertEquals("OID", value(doc, "//*[local-name()='process-type']/@module-id"));
    }

    @Test
    void aComponentTheDestinationLacksThrowsAndLeavesTheFile() throws Exception {
        byte[] before = Files.readAllBytes(m_opmn);
        assertThrows(Exception.class, () -> opmnUpgrade().upgrade("oid9"));
        // Comparing raw bytes rather than parsed values also fails if the file was rewritten with
        // only formatting changes.
        assertArrayEquals(before, Files.readAllBytes(m_opmn));
    }
}
