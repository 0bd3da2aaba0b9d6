// Stand-in for the directory utility library's set of attribute changes: operation 5 adds the
// values, 7 replaces them; addProperty(name, value) uses the set's default operation.
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class ModPropertySet {

    private int m_defaultOp;
    List<ModificationItem> m_mods = new ArrayList<ModificationItem>();

    public ModPropertySet() {
        this(5);
    }

    public ModPropertySet(int defaultOp) {
        m_defaultOp = defaultOp;
    }

    public void addProperty(int op, String name, String[] values) {
        BasicAttribute attr = new BasicAttribute(name);
        for (String value : values) {
            attr.add(value);
        }
        m_mods.add(new ModificationItem(op == 7 ? DirContext.REPLACE_ATTRIBUTE : DirContext.ADD_ATTRIBUTE, attr));
    }

    public void addProperty(int op, String name, String value) {
        addProperty(op, name, new String[]{value});
    }

    public void addProperty(String name, String value) {
        addProperty(m_defaultOp, name, value);
    }
}
