// Stand-in for the directory utility library's connection helper.
package oracle.ldap.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

public class ConnectionUtil {

    /** A context bound as bindDN over SSL, with sockets from the named factory class. */
    public static InitialLdapContext getSSLDirCtx(String host, String port, String bindDN,
                                                  String password, String socketFactoryClass)
        throws NamingException {
        Hashtable<String,String> env = new Hashtable<String,String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldaps://" + host + ":" + port);
        env.put("java.naming.ldap.factory.socket", socketFactoryClass);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, bindDN);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialLdapContext(env, null);
    }
}
