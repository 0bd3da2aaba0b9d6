// Stand-in for the upgrade assistant's command runner: SQL scripts on the database of the run's
// settings, and plain commands.
package oracle.ias.mrua;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExecCommand {

    private static final ExecCommand s_instance = new ExecCommand();
    static MRUAProperties s_props;

    public static ExecCommand getInstance() {
        return s_instance;
    }

    /** Runs the script as user on the database of the settings' DBConnectString: 0 on success. */
    public int execSQL(String script, String user, StringBuffer password) {
        return oracle.ias.update.plugin.ExecCommand.getInstance().execSQL(null, script,
            s_props.getDBConnectString(), user, password);
    }

    /** Runs command followed by commandLine: its exit code, -1 when it can't start. */
    public int execCommand(String[] command, StringBuffer[] commandLine, String[] env, String dir) {
        List<String> args = new ArrayList<String>(List.of(command));
        for (StringBuffer sb : commandLine) {
            args.add(sb.toString());
        }
        try {
            return Runtime.getRuntime().exec(args.toArray(new String[0]), env,
                dir == null ? null : new File(dir)).waitFor();
        } catch (Exception e) {
            System.err.println("Cannot run " + args + ": " + e);
            return -1;
        }
    }
}
