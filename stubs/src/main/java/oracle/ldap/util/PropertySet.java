// Stand-in for the directory utility library's property set: one entry's attributes.
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class PropertySet {

    private Attributes m_attrs;

    PropertySet(Attributes attrs) {
        m_attrs = attrs;
    }

    public Property getProperty(String name) {
        Attribute attr = m_attrs.get(name);
        return attr == null ? null : new Property(attr);
    }

    /** One attribute's values. */
    public static class Property {

        private Attribute m_attr;

        Property(Attribute attr) {
            m_attr = attr;
        }

        public Object getValue(int i) throws NamingException {
            return m_attr.get(i);
        }
    }
}
