// Stand-in for the directory utility library's search result: a property set per entry found.
package oracle.ldap.util;

import java.util.List;

public class PropertySetCollection {

    private List<PropertySet> m_sets;

    PropertySetCollection(List<PropertySet> sets) {
        m_sets = sets;
    }

    public PropertySet getPropertySet(int i) {
        return m_sets.get(i);
    }
}
