// Plays the upgrade-assistant host on the example: starts the stand-in database and directory,
// puts the component's MBean on the platform MBean server (the admin server's part), loads the
// plug-in by class name and calls doPrecheck and, on 0, doUpgrade.
package example;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.ObjectName;
import javax.management.modelmbean.RequiredModelMBean;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.plugin.BasePlugin;

import org.h2.tools.Server;

public class UpgradeAssistantHost {

    public static void main(String[] args) throws Exception {
        File work = new File("target/example/upgrade-assistant");
        Properties settings = Example.prepare(args.length > 0 ? args[0] : Example.EXAMPLE + "/mrua.properties", work);
        Server db = Example.startDatabase(settings.getProperty("IDMDatabaseUrl"), "SYS",
            settings.getProperty("SYSPassword"), settings.getProperty("DatabaseSetup"), new File(work, "db"));
        InMemoryDirectoryServer directory = null;
        try {
            directory = Example.startDirectory(settings);
            ManagementFactory.getPlatformMBeanServer().registerMBean(new RequiredModelMBean(),
                new ObjectName(settings.getProperty("AdminServerMBean")));
            MRUAProperties env = new MRUAProperties(settings);
            BasePlugin plugin = (BasePlugin) Class.forName(settings.getProperty("PluginClass"))
                .getConstructor(String.class, String.class, String.class, String.class, MRUAProperties.class)
                .newInstance("OID", "Oracle Internet Directory", "Oracle", settings.getProperty("LogLevel"), env);
            int status = plugin.doPrecheck(env);
            System.out.println("doPrecheck: " + status);
            if (status == 0) {
                System.out.println("doUpgrade: " + plugin.doUpgrade(env));
            }
        } finally {
            if (directory != null) {
                directory.exportToLDIF(new File(work, "directory.ldif").getPath(), false, true);
                directory.shutDown(true);
            }
            db.stop();
        }
        System.out.println("Database: " + new File(work, "db").getAbsolutePath() + ", directory: "
            + new File(work, "directory.ldif").getAbsolutePath() + ", homes: " + work.getAbsolutePath());
    }
}
