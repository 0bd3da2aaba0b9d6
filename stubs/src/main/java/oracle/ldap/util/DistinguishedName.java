// Stand-in for the directory utility library's distinguished name.
package oracle.ldap.util;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public class DistinguishedName {

    private LdapName m_name;

    public DistinguishedName(String dn) throws InvalidNameException {
        m_name = new LdapName(dn);
    }

    /** True when other is a suffix of this name: cn=a,cn=b starts with cn=b. */
    public boolean startsWith(DistinguishedName other) {
        return m_name.startsWith(other.m_name);
    }
}
