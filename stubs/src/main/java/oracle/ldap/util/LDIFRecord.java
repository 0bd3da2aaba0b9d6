// Stand-in for the directory utility library's LDIF record: a DN, a change type (1: add) and the
// entry's attributes.
package oracle.ldap.util;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class LDIFRecord {

    String m_dn;
    int m_changeType;
    Attributes m_attrs;

    LDIFRecord(String dn, Attributes attrs) {
        m_dn = dn;
        m_attrs = attrs;
    }

    public void setDN(String dn) {
        m_dn = dn;
    }

    public void setChangeType(int changeType) {
        m_changeType = changeType;
    }

    public LDIFAttribute getAttribute(String name) {
        Attribute attr = m_attrs.get(name);
        return attr == null ? null : new LDIFAttribute(attr);
    }
}
