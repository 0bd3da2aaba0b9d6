// Plays the patch-set update host on the example: starts the stand-in database, creates the
// plug-in on a plan step and calls examine() and, on SUCCESS, upgrade().
package example;

import java.io.File;
import java.util.Properties;

import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.UpgradePlugin;

import org.h2.tools.Server;

public class PatchSetUpdateHost {

    public static void main(String[] args) throws Exception {
        File work = new File("target/example/patch-set-update");
        Properties settings = Example.prepare(args.length > 0 ? args[0] : Example.EXAMPLE + "/update.properties", work);
        Server db = Example.startDatabase(settings.getProperty("OID.ConnectString"),
            settings.getProperty("OID.DBAName"), settings.getProperty("OID.DBAPassword"),
            settings.getProperty("DatabaseSetup"), new File(work, "db"));
        try {
            UpgradePlugin plugin = (UpgradePlugin) Class.forName(settings.getProperty("PluginClass"))
                .getConstructor(PlanStep.class).newInstance(new PlanStep(settings));
            UpgradePlugin.PluginStatus status = plugin.examine();
            System.out.println("examine(): " + status);
            if (status == UpgradePlugin.PluginStatus.SUCCESS) {
                System.out.println("upgrade(): " + plugin.upgrade());
            }
        } finally {
            db.stop();
        }
        System.out.println("Database: " + new File(work, "db").getAbsolutePath());
    }
}
