// Stand-in for the directory utility library's helpers, done on JNDI.
package oracle.ldap.util;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class Util {

    /** The DN without its first RDN: cn=a,cn=b gives cn=b. */
    public String getParentDN(String dn) throws NamingException {
        LdapName name = new LdapName(dn);
        return name.getPrefix(name.size() - 1).toString();
    }

    public boolean dnExists(DirContext ctx, String dn) throws UtilException {
        try {
            ctx.getAttributes(dn, new String[]{"1.1"});
            return true;
        } catch (NameNotFoundException e) {
            return false;
        } catch (NamingException e) {
            throw new UtilException("Cannot look up " + dn, e);
        }
    }

    /** Adds the entry dn with every attribute value of the set. */
    public static void ldapAdd_noLog(DirContext ctx, String dn, ModPropertySet mods) throws UtilException {
        Attributes attrs = new BasicAttributes(true);
        try {
            for (ModificationItem mod : mods.m_mods) {
                Attribute attr = mod.getAttribute();
                Attribute sum = attrs.get(attr.getID());
                if (sum == null) {
                    attrs.put(attr);
                } else {
                    for (int i = 0; i < attr.size(); i++) {
                        sum.add(attr.get(i));
                    }
                }
            }
            ctx.createSubcontext(dn, attrs).close();
        } catch (NamingException e) {
            throw new UtilException("Cannot add " + dn, e);
        }
    }

    public LDIFRecord getEntryFromDirectory(DirContext ctx, String dn) throws NamingException {
        return new LDIFRecord(dn, ctx.getAttributes(dn));
    }

    /** Applies the record; change type 1 adds it, with the values of its DN's first RDN. */
    public void performLDAPOperation(DirContext ctx, LDIFRecord record) throws NamingException {
        // Only change type 1 (add) is applied in this stub, and any other change type throws; the
        // library's performLDAPOperation also carries out the record's other change types, such as
        // delete and modify.
        if (record.m_changeType != 1) {
            throw new NamingException("Change type " + record.m_changeType + " not supported");
        }
        LdapName name = new LdapName(record.m_dn);
        Rdn rdn = name.getRdn(name.size() - 1);
        record.m_attrs.put(rdn.toAttributes().get(rdn.getType()));
        ctx.createSubcontext(record.m_dn, record.m_attrs).close();
    }

    public void ldapModify(DirContext ctx, String dn, ModPropertySet mods) throws UtilException {
        try {
            ctx.modifyAttributes(dn, mods.m_mods.toArray(new ModificationItem[0]));
        } catch (NamingException e) {
            throw new UtilException("Cannot modify " + dn, e);
        }
    }

    /** The entries found, scope as in SearchControls (0: the base alone). */
    public static PropertySetCollection ldapSearch(DirContext ctx, String base, String filter,
                                                   int scope, String[] attrs) throws NamingException {
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(scope);
        ctls.setReturningAttributes(attrs);
        List<PropertySet> sets = new ArrayList<PropertySet>();
        NamingEnumeration<SearchResult> found = ctx.search(base, filter, ctls);
        while (found.hasMore()) {
            sets.add(new PropertySet(found.next().getAttributes()));
        }
        return sets.isEmpty() ? null : new PropertySetCollection(sets);
    }
}
