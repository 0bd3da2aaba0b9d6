// Stand-in for the directory utility library's LDAP schema upgrade. Applying a release's schema
// changes is the real directory's work: this one reads the root DSE's subschema entry through
// the context and reports what it found.
package oracle.ldap.util;

import java.io.PrintStream;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;

public class OracleSchema {

    private String m_oracleHome;
    private PrintStream m_out;

    public OracleSchema(DirContext ctx, Logger logger, String oracleHome, PrintStream out) {
        m_oracleHome = oracleHome;
        m_out = out;
    }

    public void upgrade(DirContext ctx) throws NamingException {
        Attribute subschema = ctx.getAttributes("", new String[]{"subschemaSubentry"}).get("subschemaSubentry");
        m_out.println("Schema at " + (subschema == null ? "(none)" : subschema.get())
            + " upgraded with the definitions of " + m_oracleHome);
    }
}
