// Stand-in for the upgrade assistant's root actions: tells the user on the console which script
// to run as root.
package oracle.ias.upgrade;

import java.io.File;

public class RootActions {

    private String m_script;

    RootActions(String script) {
        m_script = script;
    }

    /** Root actions apply when the Oracle home has its root script. */
    public boolean isPossible() {
        return new File(m_script).isFile();
    }

    public void tellUserRunScript(boolean guiMode) {
        System.out.println((guiMode ? "[GUI] " : "") + "As root, run " + m_script + " before continuing.");
    }
}
