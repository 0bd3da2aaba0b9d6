// The example's setup, shared by the two host stand-ins and the tests: its settings, a work copy
// of the homes in stubs/example/homes, the stand-in database (an H2 TCP server on this machine)
// and the stand-in directory (UnboundID's in-memory server with LDAP and LDAPS listeners).
package example;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import org.h2.tools.Server;

public class Example {

    public static final String EXAMPLE = "stubs/example";

    /**
     * The settings file, with OracleHome, ComponentOracleHome, SourceHome and DestInstanceHome
     * pointed at a fresh copy of the homes in work; bin/ of the Oracle home and of the instance
     * get the oidctl and opmnctl stand-ins.
     */
    public static Properties prepare(String settingsFile, File work) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new FileReader(settingsFile)) {
            settings.load(in);
        }
        if (work.exists()) {
            try (Stream<Path> old = Files.walk(work.toPath())) {
                old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Path homes = new File(EXAMPLE, "homes").toPath();
        try (Stream<Path> files = Files.walk(homes)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = work.toPath().resolve(homes.relativize(p).toString());
                Files.createDirectories(to.getParent());
                Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        String[][] tools = {{"oraclehome", "oidctl"}, {"instance", "opmnctl"}};
        for (String[] tool : tools) {
            Path bin = Files.createDirectories(work.toPath().resolve(tool[0]).resolve("bin"));
            Files.copy(new File("stubs", tool[1]).toPath(), bin.resolve(tool[1]), StandardCopyOption.COPY_ATTRIBUTES);
        }
        String oracleHome = new File(work, "oraclehome").getAbsolutePath();
        settings.setProperty("OracleHome", oracleHome);
        settings.setProperty("ComponentOracleHome", oracleHome);
        settings.setProperty("SourceHome", new File(work, "source10g").getAbsolutePath());
        settings.setProperty("DestInstanceHome", new File(work, "instance").getAbsolutePath());
        return settings;
    }

    /**
     * Starts the H2 TCP server named by connect (HOST:PORT:SERVICE) with its databases in dir,
     * and runs the settings' DatabaseSetup scripts as user.
     */
    public static Server startDatabase(String connect, String user, String password, String setup, File dir)
        throws Exception {
        Server server = Server.createTcpServer("-tcpPort", connect.split(":")[1], "-baseDir",
            dir.getAbsolutePath(), "-ifNotExists").start();
        for (String script : setup.split("\\s+")) {
            if (oracle.ias.update.plugin.ExecCommand.getInstance().execSQL(null, script, connect,
                    user, new StringBuffer(password)) != 0) {
                server.stop();
                throw new IllegalStateException("Database setup failed: " + script);
            }
        }
        return server;
    }

    /**
     * Starts the directory loaded from DirectoryLdif, with an LDAP listener on DirectoryPort and an
     * LDAPS listener on OidSslPort, binding cn=orcladmin with OIDAdministratorPassword.
     */
    public static InMemoryDirectoryServer startDirectory(Properties settings) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(
            "cn=OracleContext", "cn=subregistrysubentry", "cn=subconfigsubentry");
        config.setSchema(null);
        config.setGenerateOperationalAttributes(false);
        config.addAdditionalBindCredentials("cn=orcladmin", settings.getProperty("OIDAdministratorPassword"));
        ObjectPair<File,char[]> keyStore =
            SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("example", "JKS");
        SSLUtil serverSSL = new SSLUtil(new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(),
            "JKS", null), new TrustAllTrustManager());
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("LDAP", Integer.parseInt(settings.getProperty("DirectoryPort"))),
            InMemoryListenerConfig.createLDAPSConfig("LDAPS", null,
                Integer.parseInt(settings.getProperty("OidSslPort")), serverSSL.createSSLServerSocketFactory(),
                null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, settings.getProperty("DirectoryLdif"));
        server.startListening();
        return server;
    }
}
