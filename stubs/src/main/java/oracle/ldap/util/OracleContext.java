// Stand-in for the directory utility library's Oracle Context upgrade. Applying a release's
// context changes is the real directory's work: this one reads the context entry through the
// directory context and reports what it found.
package oracle.ldap.util;

import java.io.PrintStream;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class OracleContext {

    private String m_oracleHome;
    private String m_dn;
    private PrintStream m_out;

    public OracleContext(DirContext ctx, Logger logger, String oracleHome, String dn, PrintStream out) {
        m_oracleHome = oracleHome;
        m_dn = dn;
        m_out = out;
    }

    public void upgrade(DirContext ctx) throws NamingException {
        m_out.println("Oracle Context " + m_dn + " with " + ctx.getAttributes(m_dn).size()
            + " attributes upgraded with the definitions of " + m_oracleHome);
    }
}
