// Stand-in for the directory utility library's LDIF attribute.
package oracle.ldap.util;

import java.util.Enumeration;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

public class LDIFAttribute {

    private Attribute m_attr;

    LDIFAttribute(Attribute attr) {
        m_attr = attr;
    }

    public Enumeration getStringValues() throws NamingException {
        return m_attr.getAll();
    }
}
