/*
 * Moves directory password policies that are not yet under a "cn=pwdPolicies" container into that
 * layout and links user search bases to the moved copy. A context is either handed in or opened
 * from host, port, bind DN and password. doUpgrade searches the subtree below the empty base for
 * objectClass=pwdPolicy entries. For each entry outside a container, it creates the container
 * under the policy's parent, copies the policy there as cn=PwdPolicyEntry, and adds a
 * pwdPolicysubentry reference. These steps must run in that order, because the copy needs the
 * container and the reference names the copy. Per-entry failures are logged and the loop moves on,
 * then they are reported together as one exception.
 */
package oracle.ias.mrua.plugin.oid;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ldap.util.DistinguishedName;
import oracle.ldap.util.LDIFAttribute;
import oracle.ldap.util.LDIFRecord;
import oracle.ldap.util.ModPropertySet;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;

/**
 * This class provides functions to manage the upgrade of password policies.
 */
public class OIDUpgradePasswordPolicies
{
    /**
     * Each instance keeps its own context, logger and connection settings.
     */
    private DirContext          m_context       = null;         // context, created when object is created
    /**
     * Set only by the host/port constructor; a non-null m_ldapHost tells doUpgrade that this
     * instance opened the context and must close it.
     */
    private String              m_ldapPort      = null;
    private String              m_ldapHost      = null;
    private String              m_bindDN        = null;
    private String              m_bindPassword  = null;

    private static String       m_adminContext  = null;
    /**
     * Shared helper used for parent-DN derivation, existence checks, reads, adds and modifies
     * across all steps.
     */
    private Util                m_util          = null;
    private static ModPropertySet m_ppContainer = null;

    /**
     * With an empty base and subtree scope, the search starts at the directory root.
     */
    private static final String BASE         = "";
    private static final String PWDPOLFILTER = "(objectClass=pwdPolicy)";
    private Logger              m_logger     = null;

  /**
   * The constructor. Used when the DirContext is already established
   *
   * @param context DirContext for the directory server to inspect.
   * @param logger The logger to write data to
   *
   */
    public OIDUpgradePasswordPolicies (DirContext context, Logger logger)
    {
        // The caller owns this context; doUpgrade leaves it open because m_ldapHost stays null
        // here.
        m_context = context;
        m_util = new Util ();
        m_logger = logger;
    }

  /**
   * The constructor. Used when the DirContext is not already established.
   *
   * @param ldapHost  Host name of the host to inspect
   * @param ldapPort  Port number to use
   * @param bindDN        Bind DN to use.
   * @param bindPassword  Password to use.
   */
    public OIDUpgradePasswordPolicies (String ldapHost,
                                      String ldapPort,
                                      String bindDN,
                                      String bindPassword)
        throws Exception
    {
        // InitialDirContext connects and binds with these settings as it is built, so a bad host,
        // port or credential surfaces from this constructor as the wrapped exception.
        Hashtable env = new Hashtable();
        env.put (Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put (Context.PROVIDER_URL, "ldap://" + ldapHost + ":" + ldapPort);
        env.put (Context.SECURITY_PRINCIPAL, bindDN);
        env.put (Context.SECURITY_CREDENTIALS, bindPassword);

        m_ldapPort = ldapPort;
        m_ldapHost = ldapHost;
        m_bindDN = bindDN;
        m_bindPassword = bindPassword;
        // This constructor takes no logger, so it uses one named after the class.
        m_logger = Logger.getLogger (OIDUpgradePasswordPolicies.class.getName ());

        try
        {
           m_context = new InitialDirContext (env);
           m_util = new Util ();
        }
        catch (NamingException e)
        {
           throw new Exception("Upgrade Password Policies: Cannot initialize context. -" + e.toString());
        }
    }

  /**
   * The doUpgrade method. Upgrades all password policies on the directory.
   *
   */
    public void doUpgrade ()
        throws Exception

    {
      try
      {
        m_logger.log (ODLLevel.TRACE, "--------------------------------------------------------------------");
        m_logger.log (ODLLevel.TRACE, "Upgrading existing password policies...");
        m_logger.log (ODLLevel.TRACE, "[" + new Date().toString() + "]");
        m_logger.log (ODLLevel.TRACE, "--------------------------------------------------------------------");

        // Results are read lazily, so a NamingException from hasMore or next reaches the outer
        // catch and ends the whole run, unlike a failure on a single policy.
        NamingEnumeration existingPolicies = getPwdPolicyEntries ();

        SearchResult policyEntry = null;
        String policyDN = null;
        String commonEntryDN = null;

        boolean err = false;

	try{

        while (existingPolicies.hasMore ())
        {
           policyEntry = (SearchResult) existingPolicies.next ();
           try{

             // Because the search base is empty, the name relative to it serves as the full DN for
             // the later steps.
             policyDN = policyEntry.getName ();

             m_logger.log (ODLLevel.TRACE, "Processing policy: " + policyDN);
             // A DN that contains "cn=pwdpolicies" anywhere, in any case, counts as already
             // migrated, which lets a rerun skip entries that an earlier run produced.
             if (policyDN.toLowerCase ().lastIndexOf("cn=pwdpolicies") < 0)  // This is not already a pwdPolicies entry
             {
                // The policy's parent becomes the common entry that holds the container and
                // supplies the search bases.
                commonEntryDN = m_util.getParentDN (policyDN);
                createPwdPolicyContainer (commonEntryDN);
                makeNewPwdPolicyFromOld  (policyDN);
                addReferenceToCopiedPwdPolicy (commonEntryDN);
                m_logger.log (ODLLevel.TRACE, "  Successfully migrated: " + policyDN);
             }
             else
                m_logger.log (ODLLevel.TRACE, "  --->" + " Already Upgraded!");

           }catch(Exception e){
             // The failing DN is logged and err is set, so the remaining policies are still tried
             // before doUpgrade reports failure.
             m_logger.log (ODLLevel.ERROR, "  Failed to migrate: " + policyDN + " - " + e.toString());
             err = true;
           }
        }

	}catch(NamingException e){
	   throw new Exception("There is problem upgrading password policies. " + e.toString());
	}

        // Raised only after every entry has been attempted, so one bad policy does not stop the
        // others.
        if(err)
           throw new Exception("Not all password policies have been upgraded. Please see the log for details.");

        m_logger.log (ODLLevel.TRACE, "--------------------------------------------------------------------");
        m_logger.log (ODLLevel.TRACE, "Password policy upgrade complete.");
        m_logger.log (ODLLevel.TRACE, "[" + new Date().toString() + "]");
        m_logger.log (ODLLevel.TRACE, "--------------------------------------------------------------------");
      }
      finally
      {
        // The host/port constructor opened this context, so it is closed here; a handed-in one stays open.
        if (m_ldapHost != null)
           m_context.close ();
      }
    }


  /**
   * Identify existing password policies at "".
   *
   * @return NamingEnumeration over the result of the search
   */
    private NamingEnumeration getPwdPolicyEntries () throws Exception
    {
        NamingEnumeration pwdPolicies = null;
        m_logger.log (ODLLevel.TRACE, "Finding existing password policies...");
        if (m_context != null)
        {
          try
          {
             SearchControls ctls = new SearchControls();
             ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
             pwdPolicies = m_context.search(BASE, PWDPOLFILTER, ctls);
          }
          catch (NamingException e)
          {
             throw new Exception("Upgrade Password Policies: Cannot retrieve existing password policies -" + e.toString());
          }
        }
        return pwdPolicies;
    }


  /**
   * Create a new password policies container for the given DN if one doesn't already exist
   * in the form "cn=pwdPolicies," + commonEntryDN.
   * The old password policy will be migrated under this container.
   *
   * @param commonEntryDN DN of the Entry to become the parent
   */
    private void createPwdPolicyContainer (String commonEntryDN) throws Exception
    {
       boolean dnExists = false;
       // A commonEntryDN of "cn=X" gives the container "cn=pwdPolicies,cn=X".
       String pwdPolContainerDN = "cn=pwdPolicies,"+commonEntryDN;

       m_logger.log (ODLLevel.TRACE, "  Creating: " + pwdPolContainerDN);

       try
       {
           // Checking first makes reruns skip creation rather than fail on an existing entry.
           dnExists = m_util.dnExists (m_context, pwdPolContainerDN);
       }
       catch(UtilException e)
       {
           throw new Exception("Upgrade Password Policies: Adding container - " + e.toString());
       }

       if (! dnExists)
       {
          ModPropertySet ppContainer = new ModPropertySet ();

          ppContainer.addProperty (5, "objectclass", "top");
          ppContainer.addProperty (5, "objectclass", "orclContainer");

          try
          {
              m_util.ldapAdd_noLog (m_context, "cn=pwdPolicies,"+commonEntryDN, ppContainer);
          }
          catch (UtilException e)
          {
              throw new Exception("Upgrade Password Policies: Creating pwdPolicy container - " + e.toString());
          }
       }
       else
          m_logger.log (ODLLevel.TRACE, "    --->  Already Exists!");
    }


  /**
   * Create entry to become the new password policy in the form
   * "cn=PwdPolicyEntry,cn=pwdPolicies,"+getParentDN(oldPolicyDN).
   *
   * Using the old password policy as a base.
   *
   * @param oldPolicyDN DN of the old password policy
   */
    private void makeNewPwdPolicyFromOld (String oldPolicyDN) throws Exception
    {
        // This DN must match the one addReferenceToCopiedPwdPolicy builds from commonEntryDN,
        // which is the same parent DN; changing one naming scheme requires changing the other.
        String newPolicyDN = "cn=" + "PwdPolicyEntry,cn=pwdPolicies," + m_util.getParentDN (oldPolicyDN);
        LDIFRecord pwdPolicy = null;
        m_logger.log (ODLLevel.TRACE, "  Retrieving From: " + oldPolicyDN);
        try
        {
            // The whole old entry is read and re-targeted to the new DN before being written; the
            // old entry is not removed.
            pwdPolicy = m_util.getEntryFromDirectory (m_context, oldPolicyDN);
        }
        catch (NamingException e)
        {
            throw new Exception("Upgrade Password Policies: Can't get old pwdPolicy -" + e.toString());
        }

        pwdPolicy.setDN (newPolicyDN);
        pwdPolicy.setChangeType (1);

        m_logger.log (ODLLevel.TRACE, "  Copying To     : " + newPolicyDN);
        try
        {
            m_util.performLDAPOperation (m_context, pwdPolicy);
        }
        catch (NamingException e)
        {
            // An existing copy from an earlier run is treated as success, so the reference step
            // still runs; the existing copy is not refreshed with the old entry's current values.
            if (e instanceof NameAlreadyBoundException)
                m_logger.log (ODLLevel.TRACE, "    --->" + " Already Exists!");
            else
                throw new Exception("Upgrade Password Policies: Can't make copy of old policy -" + e.toString());
        }
    }


  /**
   * Add a reference to the newly copied entry to every user search base pointed at by the Common Entry.
   *
   * @param commonEntryDN DN of the Common Entry
   *
   */
    private void addReferenceToCopiedPwdPolicy (String commonEntryDN) throws Exception
    {
        String   newPolicyDN  = "cn=PwdPolicyEntry,cn=pwdPolicies,"+commonEntryDN;
        LDIFRecord commonEntry = null;

        String userbase = null;
        ModPropertySet userbaseMod = null;

        boolean dnExists = false;

        m_logger.log (ODLLevel.TRACE, "  Retrieving Common Entry At: "+commonEntryDN);
        try
        {
            commonEntry = m_util.getEntryFromDirectory (m_context, commonEntryDN);
        }
        catch (NamingException e)
        {
            throw new Exception("Upgrade Password Policies: Can't get Common Entry -" + e.toString());
        }

        // The attribute may hold several values, each naming a user search base that should point
        // at the copied policy.
        LDIFAttribute orclusb = commonEntry.getAttribute ("orclcommonusersearchbase");
        if ( orclusb != null )
        {
           Enumeration usbs = orclusb.getStringValues ();

           m_logger.log (ODLLevel.TRACE, "  Adding references to: "+newPolicyDN);
           while (usbs.hasMoreElements ())
           {
              userbase = (String) usbs.nextElement ();

              dnExists = false;

              try
              {
                  // Search bases that do not exist are logged and skipped rather than treated as
                  // errors.
                  dnExists = m_util.dnExists (m_context, userbase);
              }
              catch(UtilException e)
              {
                  throw new Exception("Upgrade Password Policies: Adding references - " + e.toString());
              }

              if ( dnExists )
              {
                 m_logger.log (ODLLevel.TRACE, "    ---> adding reference at: " + userbase);
                 userbaseMod = new ModPropertySet ();
                 userbaseMod.addProperty (7, "pwdPolicysubentry", newPolicyDN);
                 try
                 {
                   // A failure on one base throws right away, so the remaining bases for this
                   // policy are skipped and doUpgrade counts the policy as failed.
                   m_util.ldapModify (m_context, userbase, userbaseMod);
                 }
                 catch(UtilException e)
                 {
                   throw new Exception("Upgrade Password Policies: Adding references - " + e.toString());
                 }
              }
              else
              {
                  m_logger.log (ODLLevel.TRACE, "    ---> entry at DN does not exist: " + userbase);
              }
           }
        }
        else
        {
              m_logger.log (ODLLevel.TRACE, "    ---> orclcommonusersearchbase not found in Common Entry");

              // The new DN is lowercased so that the lowercase "cn=oraclecontext" literal can
              // match whatever case the directory returned.
              DistinguishedName dn   = new DistinguishedName (newPolicyDN.toLowerCase ());
              DistinguishedName ocDN = new DistinguishedName ("cn=oraclecontext");

              if ( dn.startsWith (ocDN) )
              {
                 m_logger.log (ODLLevel.TRACE, "    ---> This is the Root Oracle Context Password Policy");
                 m_logger.log (ODLLevel.TRACE, "    ---> adding reference at Root DSE.");
                 userbaseMod = new ModPropertySet ();
                 userbaseMod.addProperty (7, "pwdPolicysubentry", newPolicyDN);
                 try {
                        // The empty DN addresses the root DSE; when the prefix check fails, no
                        // reference is added and no error is raised.
                        m_util.ldapModify (m_context, "", userbaseMod);
                     }
                 catch(UtilException e) {
                                           throw new Exception("Upgrade Password Policies: Adding references - " + e.toString());
                                        }
              }
        }

    } // addReferenceToCopiedPwdPolicy
}
