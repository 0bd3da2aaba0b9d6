/*
 * Upgrades an Oracle Internet Directory deployment from a 10.1.2 or 10.1.4 source to the
 * 11.1.1.7.0 version recorded in the schema version registry, as a plugin whose doPrecheck must
 * run before doUpgrade. doPrecheck reads the registry version and finds the OID instance and
 * component through OPMN. It then reads ports from the 10g directory registry or from ports.prop,
 * storing them in the shared Environment and in an append-only key=value retry file so an
 * interrupted run can resume. doUpgrade runs the ODS SQL scripts, validates the schema, adds the
 * OID configset with oidctl, starts OPMN and OID, binds over SSL into m_ctx, and applies LDAP
 * schema, password policy, SSL and registration changes before marking the component valid. Both
 * entry points return 0 for success, 1 when the component is already 11.1.1.7.0 and VALID, and 13
 * for failure.
 */
package oracle.ias.mrua.plugin.oid;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import oracle.as.management.opmn.optic.IasCluster;
import oracle.as.management.opmn.optic.IasComponent;
import oracle.as.management.opmn.optic.IasInstance;
import oracle.as.management.opmn.optic.OpmnQuery;
import oracle.as.management.opmn.optic.OpticBadConnectException;
import oracle.as.management.opmn.optic.OpticBadRequestException;
import oracle.as.management.opmn.optic.OpticBadResponseException;
import oracle.as.management.opmn.optic.OpticBadXMLConfigException;
import oracle.as.management.opmn.optic.ProcessType;
import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.Components;
import oracle.ias.mrua.ExecCommand;
import oracle.ias.mrua.MRUA;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.ResourceBundleManager;
import oracle.ias.mrua.plugin.BasePlugin;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.RootActions;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.WLSMBean;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.version.SchemaVersion;
import oracle.jdbc.OracleDriver;
import oracle.ldap.util.ModPropertySet;
import oracle.ldap.util.OracleContext;
import oracle.ldap.util.OracleSchema;
import oracle.ldap.util.PropertySet;
import oracle.ldap.util.PropertySetCollection;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;
import oracle.ldap.util.jndi.ConnectionUtil;

/*
   OIDPlugin -- Upgrade Plugin for Oracle OID Server
*/

public class OIDPlugin extends BasePlugin
{
  // Class data
  String                type = "Oracle";
  /**
   * Properties handed to doPrecheck or doUpgrade. doPrecheck stores it only once it reaches the
   * registry branch, and doUpgrade assigns it first, so helpers that read it depend on one of
   * those having run.
   */
  MRUAProperties        m_env = null; // mrua property object
  /**
   * Command environment taken from env.getCmdEnv(). It holds the OID info values (INST_NAME,
   * COMP_NAME, SSL_INFO, SSL_ENABLE, SSL_AUTH, SSL_WLT), the SSL and non-SSL ports and the
   * configset name that precheck fills and doUpgrade reads.
   */
  Environment           s_env = null; //UPT property 
  protected ObjectName  odssmNode = null;
  private ObjectName    oidNode = null;
  private UpgradeProgress upgradeProgress;
  private HashMap<String,Object> ssl_map = new HashMap<String,Object>();
  /**
   * LDAP context bound as cn=orcladmin by sslbind. ldap_schemaUpgrade, addReplPwdPolicies,
   * getODSSMPassword and pwdPolicyUpgrade all use it, so sslbind must succeed before any of them
   * is called.
   */
  private InitialLdapContext m_ctx = null;
  
  /**
   * Set when the registry version starts with 10.1.2. It selects oidiugrd.sql instead of
   * oidi1100.sql, turns on the OracleSchema and OracleContext upgrade in ldap_schemaUpgrade, and
   * is passed to the environment as the ODSSM schema creation flag.
   */
  private boolean       upgrade1012 = false; 
  /**
   * True when the retry file already existed at precheck. Instance names and ports are then read
   * back from that file instead of from OPMN and the directory, and early failures keep the file
   * instead of deleting it.
   */
  private boolean       isRetry = false;
  private boolean       sslonly = false;
  /**
   * Each line is key=value, appended by writeToRetryFile; readFromRetryFile returns the last value
   * written for a key.
   */
  private File          retry = null; // Contains the info to resume interrupted upgrades
  
  /**
   * Seven KEY=value entries filled by _createEnvVar and passed as the whole environment of oidctl.
   * Runtime.exec with an environment array gives the child only these variables, not the parent's.
   */
  private String []     env = new String[7]; 
  /**
   * Script paths are appended straight to the Oracle home, which is why each starts with a
   * separator; for example, home /oh gives /oh/ldap/admin/oidi1100.sql.
   */
  private final String  sqlUpgradeFrom1014 = File.separator +"ldap" +
      File.separator + "admin" + 
      File.separator + "oidi1100.sql";
  private final String  sqlUpgradeFrom1012 = File.separator +"ldap" +
      File.separator + "admin" + 
      File.separator + "oidiugrd.sql";
  private final String  cleanInvalidObjs = File.separator +"rdbms" +
      File.separator + "admin" + 
      File.separator + "utlrp.sql";
  /**
   * Static, so these are shared by every OIDPlugin instance; doUpgrade sets them at its start.
   * m_ohome and m_ihome end with a separator, and later concatenations such as m_ihome + "config"
   * or m_ohome + "perl" rely on that.
   */
  private static String m_instName, m_compName, m_ohome, m_ihome;
  /**
   * Fallback ports. doUpgrade sets both 3131 and 3060 when either port is still unknown, while
   * readRegistry records 11330 as the non-SSL port when the matched 10g entry has no
   * orclnonsslport.
   */
  private final String  DEFAULT_SSL_PORT = "3131";
  private final String  DEFAULT_NON_SSL_PORT = "3060";
  private final String  UNNECESSARY_NON_SSL_PORT = "11330";
  /**
   * Configset number recorded by readRegistry when the matched registry entry lacks
   * orclconfigsetnumber.
   */
  private final String  DEFAULT_CFGSET = "0";
  private final String  ODS_SCHEMA = "ODS";
  private final String  DB_SYS_USER = "SYS"; 
   
  
// Constructors
  public OIDPlugin(String pluginName,
                    String displayName, 
                    String pluginType,
                    String logLevel,
                    MRUAProperties env)
  {
    super(pluginName, displayName, pluginType, logLevel, env);
  }

// Methods
  public int doPrecheck(MRUAProperties env)
  {
    // Returns 0 when the upgrade can go ahead, 1 when the OID registry entry already reads
    // 11.1.1.7.0 with status VALID, and 13 on failure. It must run before doUpgrade, which reads
    // the names, ports and retry file set up here.
    int status = 0;
    String msg = "\n "+"OIDPlugin.doPrecheck called";
    String username = DB_SYS_USER;
    String compID = "OID";

    // Prepares the OID info held in s_env before the checks below fill in instance, component,
    // port and SSL values.
    s_env = env.getCmdEnv();
    s_env.initOidInfo();
    
    // Get dburl
    try {
      // The database URL becomes the connect string used by SchemaVersion and connectToDatabase.
      // Failing to obtain it ends the precheck with 13 before anything is created on disk.
      String dburl = s_env.getIDMDatabaseUrl();
  
      // set dbconnect string
      env.putDBConnectString(dburl);
    } catch (Exception e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_PRECHECK_ERROR", new Object[]{e.toString()});
      return 13;
    }
    env.putDBGlobalName(MRUA.getServiceName(env.getDBConnectString()));   
    
    // Host, port and SID are taken from the same database URL as the connect string.
    env.putHostPortSid(s_env.getIDMDatabaseUrl());

    // write out the environment
    m_logger.log(ODLLevel.NOTIFICATION, msg);
    // Each property is logged at NOTIFICATION level so the log shows the exact environment this
    // run used.
    m_logger.log(ODLLevel.NOTIFICATION,"PluginType: " + getPluginType());
    m_logger.log(ODLLevel.NOTIFICATION,"TypeOfUpgrade: " + env.getTypeOfUpgrade());
    m_logger.log(ODLLevel.NOTIFICATION,"OracleHome: " + env.getOracleHome());
    m_logger.log(ODLLevel.NOTIFICATION,"DBConnectString: " + env.getDBConnectString());
    m_logger.log(ODLLevel.NOTIFICATION,"HostPortSid: " + env.getHostPortSid());
    m_logger.log(ODLLevel.NOTIFICATION,"OracleSid: " + env.getOracleSid());
    m_logger.log(ODLLevel.NOTIFICATION,"RepcaOracleHome: " + env.getRepcaOracleHome());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDAdministrator: " + env.getOIDAdministrator());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDHost: " + env.getOIDHost());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDSSLPort: " + env.getOIDSSLPort());
    m_logger.log(ODLLevel.NOTIFICATION,"DBGlobalName: " + env.getDBGlobalName());
    m_logger.log(ODLLevel.NOTIFICATION,"DBConnectAlias: " + env.getDBConnectAlias());
    m_logger.log(ODLLevel.NOTIFICATION,"TmpDir: " + env.getTempDir());
    m_logger.log(ODLLevel.NOTIFICATION,"DBVersion: " + env.getDBVersion());
    m_logger.log(ODLLevel.NOTIFICATION,"VersioningPackage: " + env.getVersioningPackage());
    m_logger.log(ODLLevel.NOTIFICATION,"MainLogPath: " + env.getMainLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,"OutLogPath: " + env.getOutLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,"SourceMRC: " + env.getSourceMrc());
    m_logger.log(ODLLevel.NOTIFICATION,"TargetMRC: " + env.getTargetMrc());
    m_logger.log(ODLLevel.NOTIFICATION,"ErrorMode: " + env.getErrorMode());
    m_logger.log(ODLLevel.NOTIFICATION,"CheckMode: " + env.getCheckMode());
    m_logger.log(ODLLevel.NOTIFICATION,"UpgradeMode: " + env.getUpgradeMode());
    m_logger.log(ODLLevel.NOTIFICATION,"XMLFileName: " + env.getXmlFileName());
    m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductName: " + env.getDatabaseProductName());
    m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductVersion: " + env.getDatabaseProductVersion());
    m_logger.log(ODLLevel.NOTIFICATION,"DriverName: " + env.getDriverName());
    m_logger.log(ODLLevel.NOTIFICATION,"DriverVersion: " + env.getDriverVersion());

    try {
      String versionString = "";
      String statusString = "";
      String connectString = env.getDBConnectString();
      String mrcName       = env.getSourceMrc();

      {
        SchemaVersion sver;
        // Queries the OID entry as SYS in the source MRC namespace; doUpgrade later queries the
        // target namespace instead.
        sver = new SchemaVersion(username,
                                 env.getSYSPassword(),
                                 connectString,
                                 type);
        sver.setMRCNamespace(mrcName);
        sver.setMRNamespace("", "");
        
        // A missing registry entry sets 13 rather than returning, so control reaches the final
        // check that deletes the retry file.
        if ( false == sver.hasRegistryEntry(compID) )
        {
          status = 13;
          m_logger.log(ODLLevel.ERROR, "OID_MISSING_REGISTRY_ENTRY");   
        }
        else
        {
          versionString = sver.getVersionFromRegistry(compID);
          statusString = sver.getStatusFromRegistry(compID);
          // True when an earlier run already completed the ODS schema step. Together with status
          // INVALID or UPGRADED, it lets a partly finished upgrade resume even though the version
          // no longer starts with 10.1.
          boolean upgraded = sver.schemaHasBeenUpgraded(compID, ODS_SCHEMA);
          
          this.m_env = env;
                
          if ( versionString.startsWith("10.1.2"))
            upgrade1012 = true;
          // The ODSSM schema creation flag follows upgrade1012, so it is true only for a 10.1.2
          // source.
          s_env.setODSSMSchemaCreate(upgrade1012);
          
           // Example: version 11.1.1.7.0 with status VALID returns 1 without touching the retry
           // file, while any version starting with 10.1.4 takes the upgrade branch whatever its
           // status.
           if ( versionString.equals("11.1.1.7.0") &&
               statusString.equals("VALID"))
            {
              m_logger.log(ODLLevel.NOTIFICATION, "OID_ALREADY_UPGRADED");
              return 1;
            }
            else if ( versionString.startsWith("10.1.2") || versionString.startsWith("10.1.4") ||
                      (upgraded && (statusString.equals("INVALID") || statusString.equals("UPGRADED"))) )
            {
              m_logger.log(ODLLevel.NOTIFICATION, "OID_UPGRADING_VERSION: "+versionString);
              status = 0;
              // Whether the retry file exists decides resume mode. When it is absent this is a
              // fresh run, so the OID temp directory is made and the empty file created; when it
              // is present, names and ports are read back from it.
              retry = new File(s_env.getOIDRetryFilename()); 
              
              // Create temp directory if File does not exists
              if (!retry.exists())
              {
                isRetry = false;
                String temp = s_env.getDestInstanceHome() + File.separator + "OID" + File.separator + "temp";
                File tempfile = new File(temp);
                // File.mkdir creates only the last directory level, so the instance's OID
                // directory must already exist. Otherwise createNewFile throws, and the outer
                // catch turns that into 13.
                tempfile.mkdir();               
                if(!retry.createNewFile()) m_logger.log(ODLLevel.ERROR, "Cannot create oidretry.dat file");
              }
              else isRetry = true;
              
              // Names must be known before ports are read, because readProp builds its ports.prop
              // keys from COMP_NAME and INST_NAME, and doUpgrade starts OID by component name.
              if (!getFirstOIDInstance())
              {
                m_logger.log(ODLLevel.ERROR, "OID_COMPNAME_ERROR");
                // Early returns delete the retry file only when this run created it, so a file
                // left by an earlier interrupted run is kept for the next attempt.
                if (!isRetry) deleteRetryFile();
                return 13;
              }
              
              // Read ports from the registry or from ports.prop
              if (s_env.isRetainPorts())
              {
                // In retain-ports mode the SSL port, non-SSL port, configset and SSL settings come
                // from the 10g directory registry entry. Otherwise ports come from ports.prop and
                // SSL_INFO stays false.
                if (!readRegistry())
                {
                  m_logger.log(ODLLevel.ERROR, "OID_READ_REGISTRY_ERROR");
                  if (!isRetry) deleteRetryFile();
                  return 13;
                }
              }
              else if (!readProp())
              {
                if (!isRetry) deleteRetryFile();
                return 13;
              }                          
              
              // Only a fresh run that needs WebLogic records UPDATE_REG: true when the component
              // MBean is found on the AdminServer, otherwise false. doUpgrade reads this value to
              // decide whether to run opmnctl updatecomponentregistration.
              if (!isRetry&& s_env.isWlsNeeded())
              {
                WLSMBean oidbean = getOIDBean();
                if (oidbean != null)
                {if (!writeToRetryFile("UPDATE_REG","true"))
                     {
                      if (!isRetry) deleteRetryFile();
                      return 13;
                     }
                }
                else
                {if(!writeToRetryFile("UPDATE_REG","false"))
                     {
                      if (!isRetry) deleteRetryFile();
                      return 13;
                     }
                }
                
              }                           
            }
            else
            {
              // Any other version is rejected, for example 11.1.1.6.0 with status VALID and no
              // completed ODS step.
              m_logger.log(ODLLevel.ERROR, "OID_UPGRADE_NOT_SUPPORTED", new Object[]{versionString});
              return 13;
            }
        }
      }
    } catch(Exception e) {
      // Exceptions end with status 13, including I/O errors creating the retry file, OPMN query
      // errors and a missing orclsslenable in readRegistry.
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_PRECHECK_ERROR", new Object[]{e.toString()});
      status = 13;      
    }
    // Only failures that set status instead of returning reach this line, and they remove the
    // retry file even in resume mode.
    if (13 == status) deleteRetryFile();
    return status;
  }

  public int doUpgrade(MRUAProperties env)
  {
    // Starts as 13 so any path that does not reach the success assignment reports failure. The
    // registry status moves to upgrading, then upgraded, then valid, and is set invalid when a
    // step fails.
    int status = 13;
    String msg = "\n "+"OIDPlugin.doUpgrade called";
    String username = DB_SYS_USER;
    String compID = "OID";
    
    m_env = env;
    s_env = m_env.getCmdEnv();
    // Names come from the OID info that doPrecheck filled, either from OPMN or from the retry
    // file.
    m_compName = s_env.getOidInfo("COMP_NAME");
    m_instName = s_env.getOidInfo("INST_NAME");
    // Adding trailing separators lets later code append bin, perl or config directly.
    m_ohome = m_env.getOracleHome() + File.separator;
    m_ihome = s_env.getDestInstanceHome() + File.separator;
    
    // Print values
    m_logger.log(ODLLevel.NOTIFICATION, "Oracle Home: " + m_ohome);
    m_logger.log(ODLLevel.NOTIFICATION, "ASInstance Home: " + m_ihome);
    m_logger.log(ODLLevel.NOTIFICATION, "ASInstance Name: " + m_instName);
    m_logger.log(ODLLevel.NOTIFICATION, "OID Component Name: " + m_compName);
    
    // Get dburl
    try {
      String dburl = s_env.getIDMDatabaseUrl();
  
      // set dbconnect string
      env.putDBConnectString(dburl);
    } catch (Exception e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_UPGRADE_ERROR", new Object[]{e.toString()});
      return 13;
    }
    env.putDBGlobalName(MRUA.getServiceName(env.getDBConnectString()));
    env.putHostPortSid(s_env.getIDMDatabaseUrl());
    // The progress object gets an item name at each stage and an incCurrentCount as each stage
    // ends or is skipped.
    upgradeProgress = s_env.getUpgradeProgress();

    // write out the environment
    m_logger.log(ODLLevel.NOTIFICATION, msg);
    m_logger.log(ODLLevel.NOTIFICATION,"PluginType: " + getPluginType());
    m_logger.log(ODLLevel.NOTIFICATION,"TypeOfUpgrade: " + env.getTypeOfUpgrade());
    m_logger.log(ODLLevel.NOTIFICATION,"OracleHome: " + env.getOracleHome());
    m_logger.log(ODLLevel.NOTIFICATION,"DBConnectString: " + env.getDBConnectString());
    m_logger.log(ODLLevel.NOTIFICATION,"HostPortSid: " + env.getHostPortSid());
    m_logger.log(ODLLevel.NOTIFICATION,"OracleSid: " + env.getOracleSid());
    m_logger.log(ODLLevel.NOTIFICATION,"RepcaOracleHome: " + env.getRepcaOracleHome());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDAdministrator: " + env.getOIDAdministrator());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDHost: " + env.getOIDHost());
    m_logger.log(ODLLevel.NOTIFICATION,"OIDSSLPort: " + env.getOIDSSLPort());
    m_logger.log(ODLLevel.NOTIFICATION,"DBGlobalName: " + env.getDBGlobalName());
    m_logger.log(ODLLevel.NOTIFICATION,"DBConnectAlias: " + env.getDBConnectAlias());
    m_logger.log(ODLLevel.NOTIFICATION,"TmpDir: " + env.getTempDir());
    m_logger.log(ODLLevel.NOTIFICATION,"DBVersion: " + env.getDBVersion());
    m_logger.log(ODLLevel.NOTIFICATION,"VersioningPackage: " + env.getVersioningPackage());
    m_logger.log(ODLLevel.NOTIFICATION,"MainLogPath: " + env.getMainLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,"OutLogPath: " + env.getOutLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,"SourceMRC: " + env.getSourceMrc());
    m_logger.log(ODLLevel.NOTIFICATION,"TargetMRC: " + env.getTargetMrc());
    m_logger.log(ODLLevel.NOTIFICATION,"ErrorMode: " + env.getErrorMode());
    m_logger.log(ODLLevel.NOTIFICATION,"CheckMode: " + env.getCheckMode());
    m_logger.log(ODLLevel.NOTIFICATION,"UpgradeMode: " + env.getUpgradeMode());
    m_logger.log(ODLLevel.NOTIFICATION,"XMLFileName: " + env.getXmlFileName());
    m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductName: " + env.getDatabaseProductName());
    m_logger.log(ODLLevel.NOTIFICATION,"DatabaseProductVersion: " + env.getDatabaseProductVersion());
    m_logger.log(ODLLevel.NOTIFICATION,"DriverName: " + env.getDriverName());
    m_logger.log(ODLLevel.NOTIFICATION,"DriverVersion: " + env.getDriverVersion());

    try {
      String versionString = "";
      String statusString = "";
      String connectString = m_env.getDBConnectString();
      // Unlike doPrecheck, the registry is read in the target MRC namespace.
      String mrcName       = m_env.getTargetMrc();

      SchemaVersion sver;
      sver = new SchemaVersion(username,
                               m_env.getSYSPassword(),
                               connectString,
                               type);
      sver.setMRCNamespace(mrcName);
      sver.setMRNamespace("", "");
      versionString = sver.getVersionFromRegistry(compID);
      statusString = sver.getStatusFromRegistry(compID);
      
      if(versionString.equals("11.1.1.7.0")
          && statusString.equals("VALID"))
      {
        m_logger.log(ODLLevel.NOTIFICATION, "OID_ALREADY_UPGRADED");

        // A component that is already upgraded is still started and bound over SSL. A failure here
        // is only logged and the result stays 1.
        if (!(startOPMN() && startOID() && sslbind()))
        {
          m_logger.log(ODLLevel.NOTIFICATION, "OID_START_ISSUE");
        } 

        
        // Four increments move the progress count past the stages that are skipped.
        upgradeProgress.incCurrentCount();
        upgradeProgress.incCurrentCount();
        upgradeProgress.incCurrentCount();
        upgradeProgress.incCurrentCount();
        return 1;
      } 
      else
      {
        
        // upgrade1012 is recomputed from the target registry version before the component is
        // marked upgrading in the registry. It picks the SQL script and decides whether the LDAP
        // schema and OracleContext are upgraded.
        if ( versionString.startsWith("10.1.2"))
          upgrade1012 = true;
        
        // Update the version string to the new version and status to upgrading
        sver.setComponentUpgrading(compID,ODS_SCHEMA);
        // Update progress
        upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("OID_UPGRADING"));
        m_logger.log(ODLLevel.NOTIFICATION, "OID_UPGRADING");
          
        // If either port is still unknown, both are reset to the defaults together. For example, a
        // found SSL port 4131 with no non-SSL port becomes 3131 and 3060.
        if (s_env.getOldOidNonSslPort() == null || s_env.getOidSslPort() == null)
        {
          m_logger.log(ODLLevel.NOTIFICATION, "Startin OID on default ports");
          s_env.setOldOidNonSslPort(DEFAULT_NON_SSL_PORT);
          s_env.setOidSslPort(DEFAULT_SSL_PORT);
        }
        
        // Do schema upgrade and try to set the version in the registry
        if ( !sver.schemaHasBeenUpgraded(compID,ODS_SCHEMA) && !ODS_SchemaUpgrade())
        {
          // Reached only when the ODS step was not recorded as done and the script then failed. A
          // resumed run whose ODS step is already recorded skips the script entirely.
          sver.setComponentInvalid(compID);
          upgradeProgress.incCurrentCount();
          upgradeProgress.incCurrentCount();
          upgradeProgress.incCurrentCount();
          return 13;
        }
        
        // The registry version moves to 11.1.1.7.0 before validation, so a later failure leaves
        // that version with an invalid status.
        sver.setComponentUpgraded(compID,"11.1.1.7.0");
        upgradeProgress.incCurrentCount();
        m_logger.log(ODLLevel.NOTIFICATION, "OID_UPGRADED");
        // validateSchema returns 0 only when the ODS validation function returns 0; anything else
        // is 13.
        status = validateSchema();
        
        if (13 == status)
        {
           m_logger.log(ODLLevel.ERROR, "OID_NOT_VALID");
           sver.setComponentInvalid(compID);  
           upgradeProgress.incCurrentCount();
           upgradeProgress.incCurrentCount();            
           return status;              
        }                  
        // Counts the validation stage. The chain below short-circuits in order: the configset is
        // added and OID started, the replication wallet copied, then sslbind sets m_ctx, which the
        // LDAP schema and password policy steps need. A false from any step skips all later ones.
        upgradeProgress.incCurrentCount();          
        // Add OID Configset and start OID
        if ( !addCfgAndStartOID() || !replWltMigrate() || 
             !sslbind() || !ldap_schemaUpgrade() || 
             !addReplPwdPolicies() || !changeODSSMPassword())
        {
          sver.setComponentInvalid(compID);  
          upgradeProgress.incCurrentCount();
          return 13;
        }
                  
        // A failed anonymous bind change does not fail the upgrade; it is only logged as a manual
        // step.
        if(!enableAnonBind())
            m_logger.log(ODLLevel.NOTIFICATION, "OID_ANON_MANUAL");
        
        // SSL_INFO is true only after readRegistry set it, so SSL settings and wallet contents are
        // carried over only in retain-ports mode.
        if(s_env.getOidInfo("SSL_INFO").equalsIgnoreCase("true"))
            setSSLProperties();
        
        // Records a SUCCEEDED row for 11gOID in imcfgregistry; a failure there is only logged.
        setStatus4Install();
        OIDOpmnUpgrade opmn = new OIDOpmnUpgrade(
            HomeManager.getSourceHomePath(),HomeManager.getDestInstancePath(),m_logger);
        opmn.upgrade(m_compName);       
        // retry is reassigned from the file name so readFromRetryFile reads the file that
        // doPrecheck wrote UPDATE_REG into.
        retry = new File(s_env.getOIDRetryFilename());
        String update_reg = readFromRetryFile("UPDATE_REG");
        if (update_reg != null && update_reg.equalsIgnoreCase("true"))
            updateComponentReg();
        else
            m_logger.log(ODLLevel.NOTIFICATION, "Perform opmnctl updatecomponentregistration manually");
        
        // The component is marked valid and the retry file deleted before the restart, so a
        // restart or SSL bind problem gives 13 without marking the registry entry invalid.
        sver.setComponentValid(compID);  
        m_logger.log(ODLLevel.NOTIFICATION, "OID_UPGRADE_VALID");
        status = 0;
        deleteRetryFile();
        // Restart OID
        if (!restartOID() || !sslbind())
        {
          m_logger.log(ODLLevel.NOTIFICATION, "OID_RESTART_ISSUE");   
          status = 13;
        }          
       
        // Runs after the restart so it uses the context from the second sslbind. Its failures are
        // only logged as warnings and do not change status.
        pwdPolicyUpgrade(m_ctx); 
         
      }
            
    } catch (Throwable e) {
      // Catching Throwable means even errors end with 13 and still reach the ports.prop update and
      // the final progress step.
      status = 13;
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_UPGRADE_ERROR", new Object[]{e.toString()});
    }
    
    try {
      // In retain-ports mode ports.prop is rewritten with the ports in use, even when the upgrade
      // above failed.
      if (s_env.isRetainPorts() && !updatePortsPropFile()) 
        m_logger.log(ODLLevel.NOTIFICATION,"Could Not Update ports.prop File");
    } catch (IOException e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_UPGRADE_ERROR", new Object[]{e.toString()});
      status = 13;
    }
    msg = "OIDPlugin.doUpgrade finished\n";
    m_logger.log(ODLLevel.NOTIFICATION, msg);       
    // Update progress 
    upgradeProgress.incCurrentCount();    
    return status;
  }

  // Utility method
  private void deleteRetryFile()
  {
    // retry is rebuilt from the environment's file name, so this works even when precheck never
    // assigned it. File.delete removes a directory only when it is empty, so the temp directory
    // stays if other files remain in it.
    retry = new File(s_env.getOIDRetryFilename());
    try{
        if (retry.exists())
          retry.delete();
        File tempfile = new File(s_env.getDestInstanceHome() + 
                                            File.separator + "OID" + 
                                            File.separator + "temp");
        if (tempfile.exists()) tempfile.delete();
    } catch (SecurityException se){
        m_logger.log(ODLLevel.INCIDENT_ERROR, 
                     "OID_RETRY_FILE_DELETE_ERROR", 
                     new Object[]{s_env.getOIDRetryFilename()});
        }
  } 
    
  private void updateComponentReg()
  { 
    // The WLS admin password reaches opmnctl through this file. It is written only if absent and
    // deleted in finally whatever the outcome.
    File tempfile = new File(s_env.getDestInstanceHome() + 
                             File.separator + "OID" + 
                             File.separator + "temp" + 
                             File.separator +"tmp.dat");

    // run the updatecomponent registration command
    try {   
      if(!tempfile.exists())
          writeToTmpFile(s_env.getWlsPassword(),tempfile);
          
      // On Windows one command string goes through cmd.exe via _executeWin. Other systems pass an
      // argument array to _execute, which inherits this JVM's environment.
      if (System.getProperty("os.name").startsWith("Win")) {
        StringBuffer[] sb = new StringBuffer[1];
        sb[0] = new StringBuffer(m_ihome + File.separator +"bin" + File.separator + 
                                 "opmnctl" + " updatecomponentregistration"+ " -adminHost " +
                                 s_env.getWlsHost() +" -adminPort " +s_env.getWlsPort()+
                                 " -adminUsername "+s_env.getWlsUserName()+
                                 " -adminPasswordFile " +tempfile.toString()+
                                 " -componentType OID" + " -componentName " +m_compName +
                                 " -Sport " + s_env.getOidSslPort() + 
                                 " -Port " + s_env.getOldOidNonSslPort());
        _executeWin(sb);
      } else {
        String[] cmdline = {m_ihome + File.separator +"bin" + File.separator + "opmnctl",
                            "updatecomponentregistration",
                            "-adminHost",s_env.getWlsHost(),
                            "-adminPort",s_env.getWlsPort(),
                            "-adminUsername",s_env.getWlsUserName(),
                            "-adminPasswordFile",tempfile.toString(),
                            "-componentType","OID",
                            "-componentName",m_compName,
                            "-Sport",s_env.getOidSslPort(),
                            "-Port",s_env.getOldOidNonSslPort()};
        
        _execute(cmdline, false);
      }
      // Waits 15 seconds after the command returns before reporting success. Any exception is only
      // logged, so doUpgrade continues either way.
      try{
          Thread.sleep(15000);
        }catch (Exception e){}    
      m_logger.log(ODLLevel.NOTIFICATION, "OID_REG_SUCCESS");
      
    } catch (Exception e) {
       m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_REG_ERROR",new Object[]{e});
    }
    finally
    {
       try{
           if (tempfile.exists()) tempfile.delete();
       } catch (SecurityException se){
           m_logger.log(ODLLevel.WARNING, "Delete the $OI/OID/temp/tmp.dat file");
          }
    } 
  }
  
  private WLSMBean getOIDBean()
  {
        
        try 
        {
              // The MBean name is built from the instance and component names found in precheck. A
              // malformed name or an upgrade error returns null, which precheck records as
              // UPDATE_REG=false.
              ObjectName obj = new ObjectName ("oracle.as.management.mbeans.register:instance="+s_env.getOidInfo("INST_NAME")+
                                               ",Location=AdminServer,name="+s_env.getOidInfo("COMP_NAME")+
                                               ",type=component");
              
              //connect to AdminServer
              
              WLSMBean oid = new WLSMBean(obj,s_env.getWlsDomainRuntime());       
              if (oid == null) 
              {
                m_logger.log(ODLLevel.NOTIFICATION, "OID_BEAN_NOT_FOUND");
                return null;
              }
              m_logger.log(ODLLevel.NOTIFICATION, "OID_BEAN_FOUND");
              return oid;

        }
        
        catch(MalformedObjectNameException me)
        {
            m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_MBEAN_NOT_FOUND",new Object[]{me});
            return null;
        }
        catch (UpgradeException ue)
        {
            m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_MBEAN_NOT_FOUND",new Object[]{ue});
            return null;
        }
        
  }
  /**
   * Turns host:port:service into a TNS descriptor; for example, dbh:1521:orcl yields HOST=dbh,
   * PORT=1521 and SERVICE_NAME=orcl inside it. Fewer than three tokens throws, and tokens after
   * the third are ignored. StringTokenizer skips empty fields, so dbh::orcl has only two tokens
   * and throws.
   */
  private String _buildDBDetails(String db_info) throws Exception {
        StringTokenizer st = new StringTokenizer(db_info, ":");
        String db_host = null;
        String db_port = null;
        String db_svcname = null;
        String db_connStr = null;
        
        if (st.hasMoreTokens())
            db_host = st.nextToken();
        
        if (st.hasMoreTokens())
           db_port = st.nextToken();
        
        if (st.hasMoreTokens())
            db_svcname = st.nextToken();
        
        if(db_host!= null && db_port!= null && db_svcname!= null)
        {
        db_connStr = 
                 "(DESCRIPTION=" +
                           "(ADDRESS_LIST=(LOAD_BALANCE=ON)(ADDRESS=(PROTOCOL=TCP)" +
                            "(HOST=" + db_host + ")(PORT=" + db_port + ")))" +
                            "(CONNECT_DATA=(SERVICE_NAME=" + db_svcname + ")))";
        return db_connStr;
        }
        else throw new Exception("DB Connection info is not in right format");
  }
  
/**
 * Connects as ODS with the ODS password and inserts one row. Zero rows or any error is logged and
 * swallowed, so only closing the statement or connection in finally can throw.
 */
private void setStatus4Install() throws Exception {
     Statement st = null;
     Connection conn = null;
     try{
         String ODSPassword = s_env.getODSPassword();
         conn = connectToDatabase("ODS",ODSPassword,m_env.getDBConnectString());
         if( conn == null) throw new Exception("DB Connection Error");
         st = conn.createStatement();
         int res = st.executeUpdate(
             "insert into imcfgregistry(Component,status) values('11gOID','SUCCEEDED')");
         if(res == 1) m_logger.log(ODLLevel.TRACE, "Status updated for OID Install scenario");
         else if (res == 0) throw new Exception("No rows inserted in DB");
    } catch(Exception e){ 
        m_logger.log(ODLLevel.NOTIFICATION, "Status not updated for Install scenario " + e); 
        return;                              
    }
    finally { if (st != null) st.close(); if (conn != null) conn.close();}
    
  }
  
  /**
   * Searches the dsaconfig configset through m_ctx, so sslbind must have run first. It takes the
   * first value of orclpasswordattribute from the first result, returns null when the search
   * returns null, and throws when the attribute is missing.
   */
  private String getODSSMPassword() throws Exception 
  {
        m_logger.log(ODLLevel.NOTIFICATION, "ODSSM Password Retrieval");
        String ODSSMPass = null;
        PropertySetCollection psc;
        PropertySet pset;
        psc = Util.ldapSearch(m_ctx, "cn=dsaconfig,cn=configsets,cn=oracle internet directory", 
                         "objectclass=*",
                         0, 
                         new String[]{"orclPasswordAttribute"});
        if(psc == null) return null;
        
        pset = psc.getPropertySet(0);
        if (pset.getProperty("orclpasswordattribute") == null) {
            m_logger.log(ODLLevel.ERROR, "OID_ODSSM_PASSWORD_ERROR");
            throw new Exception("OID-ODSSM-PASSWORD-ERROR");
        }
        ODSSMPass = (String)pset.getProperty("orclpasswordattribute").getValue(0);
    return ODSSMPass;
  }

  
  /**
   * Reads the configset number of the 10g OID instance from the ODS schema.
   *
   * @return the configset number, or null if none is found
   * @throws Exception on database errors
   */
  public String getCfgsetEntry() throws Exception
  {
    String nonsslport = null;
    String cfgsetEntry = null;
    Statement statement = null;
    Connection conn = null;
    try
    { 
      String ODSPassword = s_env.getODSPassword();
      conn = connectToDatabase("ODS",ODSPassword,m_env.getDBConnectString());
      if( conn == null) throw new Exception("DB Connection Error");
      statement = conn.createStatement();
      // The subquery picks the highest entryid among cn=instance* entries under the osdldapd
      // subregistry entry, and the outer query reads that entry's orclconfigsetnumber. With no
      // matching row the result stays null.
      ResultSet rs = statement.executeQuery("SELECT attrval FROM ds_attrstore WHERE entryid IN(SELECT " + 
                                            "max(entryid) FROM ct_dn WHERE rdn like 'cn=instance%' AND parentdn like "+
                                            "'cn=subregistrysubentry,cn=osdldapd,%') AND attrname in "+
                                            "('orclconfigsetnumber')");
      if(rs != null && rs.next()) 
      {
        cfgsetEntry = rs.getString("ATTRVAL");
        m_logger.log(ODLLevel.NOTIFICATION, " OID 10g Configset: " + cfgsetEntry);
      }

    } 
    catch (SQLException se)
    {
        m_logger.log(ODLLevel.ERROR, se.getLocalizedMessage(), se);
        throw new Exception(se.getLocalizedMessage(), se);
    } finally 
    {
        if(statement != null)
            statement.close();
        if(conn != null)
            conn.close();
    }
    return cfgsetEntry;
  }
  
  // Gets the database unique name, which is part of the replication wallet name
  public String getDBUniqueName() throws Exception
  {
    String dbUniqueName = null;
    Statement statement = null;
    Connection connection = null;
    try
    { 
      // Connects as SYSDBA to read v$parameter and returns null when no row comes back. SQL errors
      // are logged and rethrown as a plain Exception carrying the same message.
      connection = connectToDatabase("SYS AS SYSDBA",m_env.getSYSPassword(),m_env.getDBConnectString());
      if( connection == null) throw new Exception("DB Connection Error");

      statement = connection.createStatement();
      ResultSet rs = statement.executeQuery(
          "select value from v$parameter " + "where name ='db_unique_name'");
      if(rs != null && rs.next()) 
      {
        dbUniqueName = rs.getString(1);
        m_logger.log(ODLLevel.NOTIFICATION, " dbUniqueName: " + dbUniqueName);
      }

    } 
    catch (SQLException se)
    {
        m_logger.log(ODLLevel.ERROR, se.getLocalizedMessage(), se);
        throw new Exception(se.getLocalizedMessage(), se);
    } finally 
    {
       if(statement != null)
           statement.close();
       if(connection != null)
           connection.close();
    }
    return dbUniqueName;
  }
   /**
   * Adds the password policy entry used by replication.
   *
   * @return true if success, false if error
   */
  private boolean addReplPwdPolicies()
  {
    try 
    {
      // Most limits in the entry are 0, the policy is enabled with 1 and grace logins are 5. The
      // add goes through m_ctx, so it must follow sslbind, and a UtilException from it returns
      // false and fails the upgrade.
      String replDn = "cn=repld,cn=pwdPolicies,cn=Common,cn=Products,cn=OracleContext";
      ModPropertySet ps = new ModPropertySet(5);
      String[] refObjList = { "top", "pwdpolicy" };
      ps.addProperty(5, "objectclass", refObjList); 
      
      ps.addProperty("pwdminlength", "0"); 
      ps.addProperty("pwdmaxfailure", "0");
      ps.addProperty("pwdmaxage", "0");
      ps.addProperty("pwdlockoutduration", "0");
      ps.addProperty("pwdlockout", "0");
      ps.addProperty("pwdexpirewarning", "0");
      ps.addProperty("pwdchecksyntax", "0");
      ps.addProperty("orclpwdpolicyenable", "1");
      ps.addProperty("orclpwdalphanumeric", "0");
      ps.addProperty("pwdfailurecountinterval", "0");
      ps.addProperty("pwdgraceloginlimit", "5");
      ps.addProperty("orclpwdminalphachars", "0");
      ps.addProperty("orclpwdminspecialchars", "0");
      ps.addProperty("orclpwdminuppercase", "0");
      ps.addProperty("orclpwdminlowercase", "0");
      ps.addProperty("orclpwdmaxrptchars", "0");
      ps.addProperty("orclpwdencryptionenable", "0");
                    
      Util.ldapAdd_noLog(m_ctx, replDn, ps);
      m_logger.log(ODLLevel.NOTIFICATION, "Replication password policies added");
      return true;
    
    } 
    catch (UtilException e) 
    {
        m_logger.log(ODLLevel.ERROR, "Replication password policies not added", e);
        return false;
    }    
  }
    private boolean replWltMigrate()
    {
        try 
        {
            // The replication wallet file is named oidpwdr followed by the database unique name,
            // for example oidpwdrorcl for unique name orcl. getDBUniqueName is called once per
            // path, opening two SYSDBA connections. Every exception becomes a warning, so this
            // step always returns true and a missing wallet never stops the chain.
            String srcOH = HomeManager.getSourceHomePath();
            String destIH = HomeManager.getDestInstancePath();
            
        // Check if Replication Wallet is present for topology replication
            String src_replWalletPath = srcOH+File.separatorChar+"ldap"+File.separatorChar+
                "admin"+File.separatorChar+ "oidpwdr"+getDBUniqueName();
            String dest_replWltPath = destIH+File.separatorChar+"OID"+File.separatorChar+
                "admin"+File.separatorChar+ "oidpwdr"+getDBUniqueName();
            m_logger.log(ODLLevel.NOTIFICATION, "Source REPL Wallet path "+ src_replWalletPath);
            importWlt(src_replWalletPath,dest_replWltPath);
        } catch (Exception ie)
        {
            m_logger.log(ODLLevel.WARNING, "OID Upgrade:Replication Wallet not migrated " + ie);
        } 
        return true;
    }

    private boolean changeODSSMPassword() throws Exception 
    {
        // Failures inside the try are logged and still return true, so this step never stops the
        // chain in doUpgrade; only closing the statement or connection in finally can throw.
        Statement st = null;
        Connection conn = null;
        try{
            // Set the ODSSM password to the ODS password
            conn = connectToDatabase(DB_SYS_USER + " AS SYSDBA",m_env.getSYSPassword(),m_env.getDBConnectString());
            if( conn == null) throw new Exception("DB Connection Error");
            st = conn.createStatement();
            String odsPassword = s_env.getODSPassword();
            // The password is sent as a quoted identifier, which cannot contain a double quote
            if (odsPassword.indexOf('"') >= 0) throw new Exception("ODS password cannot be used in a quoted identifier");
            int res = st.executeUpdate("alter user ODSSM identified by \"" + odsPassword +
                                       "\" account unlock");
            
            m_logger.log(ODLLevel.NOTIFICATION, "ODSSM Password set to ODS password: " + res);
        }
        catch (Exception e){
            // Don't return false, if ODSSM password change failed
            m_logger.log(ODLLevel.NOTIFICATION, "ODSSM Password not altered. Set it manually " + e);
            return true;
        }
        finally { if (st != null) st.close(); if (conn != null) conn.close();}

        return true;
    }
    
  // Binds to OID over SSL, retrying while the server is not yet reachable
  private boolean sslbind()
  { 
    // Each pass first tries ConnectionUtil.getSSLDirCtx and then a plain JNDI SSL context; either
    // success leaves m_ctx set and returns true. When both fail, a handshake failure returns false
    // at once, while other failures sleep 30 seconds and retry. With the server down, the loop
    // makes 16 attempts with 15 sleeps, about 7.5 minutes, before returning false.
    int i=0;
    while (true)
    {
        i++;
        try 
        {
                m_logger.log(ODLLevel.NOTIFICATION, "Initializing OID Context...");
                m_logger.log(ODLLevel.NOTIFICATION, "OID Host: " +m_env.getOIDHost());
                m_logger.log(ODLLevel.NOTIFICATION, "OID SSL Port: " + s_env.getOidSslPort());
                m_ctx = ConnectionUtil.getSSLDirCtx( 
                    m_env.getOIDHost(), s_env.getOidSslPort(), 
                        "cn=orcladmin", m_env.getOIDAdministratorPassword(),
                        "oracle.ias.mrua.plugin.oid.CustomSSLFactory");
            return true;
        } 
        catch (Exception ne) 
        {
        	// Fall back to a plain JNDI context over the SSL socket factory
        	try {
        		m_ctx = getLdapDirContext();
        	} catch (Exception ex) {
        		  m_logger.log(ODLLevel.ERROR,"Exception in getLdapDirContext(): " + ex.getMessage());
        		  m_ctx = null;
			  }
        	
        	 if(m_ctx != null)
        	{
        	    	return true;
        	 }
                // The decision uses the cause of the first attempt's exception, not the fallback's
                // exception.
                Throwable t= ne.getCause();
             if(t instanceof SSLHandshakeException)
             {
                 m_logger.log(ODLLevel.ERROR, "OID_CONNECTION_ERROR", new Object[]{ne.toString()});
                 return false;
             } else if( i<=15 && m_ctx == null) 
            {
                 if(t instanceof SSLException) m_logger.log(ODLLevel.NOTIFICATION, "SSL Exception: "+ne);
                 try
                 { 
                   Thread.sleep(30000);
                 } catch(Exception e){}
             } else if (i>15)            
            {
                m_logger.log(ODLLevel.ERROR, "OID_CONNECTION_ERROR", new Object[]{ne.toString()});
                return false;
            }
        }
    }
  }

  private InitialLdapContext getLdapDirContext() throws Exception {
    Hashtable ht = new Hashtable();

    // Set up environment for creating initial context
    ht.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    ht.put(Context.PROVIDER_URL, "ldap://"+m_env.getOIDHost()+":"+ s_env.getOidSslPort());
    ht.put(Context.SECURITY_PROTOCOL, "ssl");
    ht.put(Context.SECURITY_AUTHENTICATION, "simple");
    ht.put("java.naming.ldap.factory.socket", "oracle.ias.mrua.plugin.oid.CustomSSLFactory");
    ht.put(Context.SECURITY_PRINCIPAL, "cn=orcladmin");
    ht.put(Context.SECURITY_CREDENTIALS, m_env.getOIDAdministratorPassword());

    return new InitialLdapContext(ht, null);
  }
  
  /**
   * Uses the same settings as getLdapDirContext but returns a plain InitialDirContext.
   * readRegistry, enableAnonBind and setSSLProperties each open one and close it themselves.
   */
  private InitialDirContext getDirContext() throws Exception {
    Hashtable ht = new Hashtable();

    // Set up environment for creating initial context
    ht.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    ht.put(Context.PROVIDER_URL, "ldap://"+m_env.getOIDHost()+":"+ s_env.getOidSslPort());
    ht.put(Context.SECURITY_PROTOCOL, "ssl");
    ht.put(Context.SECURITY_AUTHENTICATION, "simple");
    ht.put("java.naming.ldap.factory.socket", "oracle.ias.mrua.plugin.oid.CustomSSLFactory");
    ht.put(Context.SECURITY_PRINCIPAL, "cn=orcladmin");
    ht.put(Context.SECURITY_CREDENTIALS, m_env.getOIDAdministratorPassword());

    return new InitialDirContext(ht);
  }
  
  /**
   * Upgrades the Oracle schema and OracleContext when upgrading from 10.1.2
   *
   * @return true if success,else false
   */
  
  private boolean ldap_schemaUpgrade()
  {
    // The item name is set even when the step is then skipped.
    upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("OID_SCHEMA_UPG"));
    
    try {
        // Sources other than 10.1.2 skip straight to success.
        if (!upgrade1012) return true;
        m_logger.log(ODLLevel.NOTIFICATION, "Upgrading Oracle Context...");
        // Output from OracleSchema and OracleContext goes into an in-memory buffer that is reset
        // after each step and never read.
        ByteArrayOutputStream bstr = new ByteArrayOutputStream();
        OracleSchema sch_ctx = new OracleSchema(m_ctx,
                                                m_logger,
                                                m_env.getOracleHome(),
                                                new PrintStream(bstr));
        
        sch_ctx.upgrade(m_ctx);
		bstr.reset();
            
        OracleContext ctx = new OracleContext(m_ctx, m_logger,  m_env.getOracleHome(), "cn=OracleContext", new PrintStream(bstr));
        ctx.upgrade(m_ctx); 
        bstr.reset();
        bstr.close();
        
        return true;
    }
        
    catch (Exception e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_LDAP_SCHEMA_ERROR", new Object[]{e.toString()});
      return false;
    }
  
  }
  
  /**
   * Upgrades OID password policy attributes
   *
   * @param ctx
   */
  
  private void pwdPolicyUpgrade(InitialLdapContext ctx)
  {
      // Any exception becomes a warning, so doUpgrade's status is unaffected by this step.
      try {
              OIDUpgradePasswordPolicies oidPwd = 
                  new OIDUpgradePasswordPolicies(ctx, m_logger);
              oidPwd.doUpgrade();
        } catch (Exception e) {
              m_logger.log(ODLLevel.WARNING, "Warning: Password Policies not Upgraded " +
                "properly. See log and clean up entries properly:  "+ e);
        }
  }
  
  /**
   * Runs the ODS schema upgrade SQL script for the source version
   * (10.1.2 or 10.1.4).
   *
   * @return true if the script ran successfully, else false
   */
  
  private boolean ODS_SchemaUpgrade()
  {
    try {
        upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("OID_SQL_RUN"));
        ExecCommand ec = ExecCommand.getInstance();  
               
        // upgrade1012 chooses the script: oidiugrd.sql for 10.1.2 and oidi1100.sql otherwise. A
        // nonzero return from execSQL becomes an exception and then false, and the error log entry
        // includes the output log path.
        if (upgrade1012)         
        {
          m_logger.log(ODLLevel.NOTIFICATION, "OID 10.1.2 upgrade");
          int ret = ec.execSQL(m_env.getOracleHome()+sqlUpgradeFrom1012,
                                    DB_SYS_USER,
                                    new StringBuffer(m_env.getSYSPassword()));
          
          if( ret != 0)
          {
            throw new Exception("SQL execution error");
          } 
        }
        else 
        {
          m_logger.log(ODLLevel.NOTIFICATION, "OID 10.1.4 upgrade");
          
          int ret = ec.execSQL(m_env.getOracleHome()+sqlUpgradeFrom1014,
                               DB_SYS_USER,
                               new StringBuffer(m_env.getSYSPassword()));
          
          if( ret != 0)                  
          {  
            throw new Exception("SQL execution error");
          }
        }
        
      } catch (Exception e) {
        m_logger.log(ODLLevel.ERROR, "OID_SCHEMAUPGRADE_ERROR", new Object[]{e,m_env.getOutLogPath()});
        return false;
      }
      return true;
    }  
   private Connection connectToDatabase(String username,String password,String connstr)
   {
        try {
            // Credentials go inline in the thin URL; for example, user ODS and connect string X
            // give jdbc:oracle:thin:ODS/password@X. A user such as SYS AS SYSDBA is passed the
            // same way.
            String connectString = "jdbc:oracle:thin:" + 
                                       username + "/" + password + 
                                    "@" +connstr;
            // A new driver instance is registered on every call before connecting.
            DriverManager.registerDriver(new OracleDriver());
            return DriverManager.getConnection(connectString);
        } catch(SQLException e) {
            m_logger.log(ODLLevel.ERROR, "OID_CANNOT_CONNECT_TO_DATABASE_ERROR", new Object[]{e});
            int ecode = e.getErrorCode();
            // On failure it logs a hint chosen by the vendor error code and returns null. Each
            // caller in this class checks for null and treats it as a connection error.
            if (ecode == 17002)
                m_logger.log(ODLLevel.WARNING, "HINT_LISTENER");
            else if(ecode == 1017)
                m_logger.log(ODLLevel.WARNING, "HINT_PASSWORD");
            else if(ecode == 28009)
                m_logger.log(ODLLevel.WARNING, "HINT_SYSDBA");
            else if(ecode == 1034)
                m_logger.log(ODLLevel.WARNING, "HINT_DOWN");
            else m_logger.log(ODLLevel.WARNING, "HINT_STATEMENT_ERROR");
        }
        
            return null;
            
    }
  private int validateSchema() throws Exception
  {
    // utlrp.sql runs first to recompile invalid objects, and its failure only produces a warning
    // asking for a manual rerun.
    try {
        ExecCommand ec = ExecCommand.getInstance();
        m_logger.log(ODLLevel.NOTIFICATION, "Running utlrp.sql");
        int ret = ec.execSQL(m_env.getOracleHome()+cleanInvalidObjs,
                             DB_SYS_USER,
                             new StringBuffer(m_env.getSYSPassword()));
        if( ret != 0) throw new Exception("Problem running " +
                                          "$OH/rdbms/admin/utlrp.sql");
    } catch (Exception e) {
      m_logger.log(ODLLevel.WARNING, "Executing $OH/rdbms/admin/utlrp.sql failed. Re-run manually: " + e.getMessage());
    }
    // Status stays 13 unless ods.ldapUpgUtls.validateODS returns 0. Connection and call errors are
    // logged and also leave 13.
    int status = 13;
    CallableStatement st = null;
    Connection conn = null;
    try {        
        String ODSPassword = s_env.getODSPassword();
        conn = connectToDatabase("ODS",ODSPassword,m_env.getDBConnectString());
        if( conn == null) throw new Exception("DB connection error");
          
          st = conn.prepareCall("{?=call ods.ldapUpgUtls.validateODS()}"); 
          st.registerOutParameter(1,java.sql.Types.INTEGER);
          st.execute();
          m_logger.log(ODLLevel.NOTIFICATION, "Validating OID Schema upgrade");
          if (0 == st.getInt(1))
          {
            status = 0;
            m_logger.log(ODLLevel.NOTIFICATION, "OID Schema upgraded and validated");
          }
          m_logger.log(ODLLevel.NOTIFICATION, "Validation Finished");
    } catch (Exception e) { m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_SCHEMA_VALIDATION_ERROR", new Object[]{e});}
    finally{ if (st != null) st.close(); if (conn != null) conn.close();}
          
    return status;
  }
  
  private boolean restartOID()
  {
    upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("OID_RESTART"));
    // stopOID waits 40 seconds and startOID 60, so a restart takes at least 100 seconds. The start
    // is skipped when the stop fails.
    if (stopOID() && startOID()) return true;
    else return false;
  }
  
  private boolean stopOID() {
    String[] cmdline;
    try {                
        // Runs opmnctl stopproc for ias-component set to the component name, from the destination
        // instance's bin directory.
        if (System.getProperty("os.name").startsWith("Win"))
        {
          StringBuffer[] sb = new StringBuffer[1];
          sb[0] = new StringBuffer(m_ihome + File.separator +"bin" + File.separator + 
                                   "opmnctl stopproc "+"ias-component="+m_compName);
          _executeWin(sb);
        }
        else
        {          
          cmdline = new String[]{m_ihome + File.separator +"bin" + File.separator + "opmnctl",
                                  "stopproc",
                                  "ias-component="+m_compName};
          _execute(cmdline, false);          
        }
        try{
          // A fixed 40-second wait for the process to stop, with no status check afterwards.
          Thread.sleep(40000);
        }catch (Exception e){}
        
    } catch (Exception e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_STOP_ERROR",new Object[]{e});
      return false;
    }
    return true;
  }
  
  private boolean startOID() {
    String[] cmdline;
    try {
        if (System.getProperty("os.name").startsWith("Win"))
        {
          StringBuffer[] sb = new StringBuffer[1];
          sb[0] = new StringBuffer(m_ihome + File.separator +"bin" + File.separator + 
                                   "opmnctl startproc "+"ias-component="+m_compName);
          _executeWin(sb);
        }
        else
        {
          cmdline = new String[]{m_ihome + File.separator +"bin" + File.separator + "opmnctl",
                                  "startproc",
                                  "ias-component="+m_compName};
          _execute(cmdline, false);
        }          
        try 
        {
          // A fixed 60-second wait so the server has time to listen before callers such as sslbind
          // connect.
          Thread.sleep(60000);
        }catch (Exception e){}
      } catch (Exception e) {
        m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_START_ERROR",new Object[]{e});
        return false;
      }
  return true;
  
  }
  
  private boolean startOPMN() {
    String[] cmdline;
    try {
        if (System.getProperty("os.name").startsWith("Win"))
        {
          StringBuffer[] sb = new StringBuffer[1];
          sb[0] = new StringBuffer(m_ihome + File.separator + "bin" + File.separator + 
                                   "opmnctl start");
          _executeWin(sb); 
        }
        else
        {
          cmdline = new String[]{m_ihome + File.separator +"bin" + File.separator + "opmnctl",
                                 "start"};
          _execute(cmdline, false);
        }          
        try
            {
               // A fixed 15-second wait after starting OPMN, before startOID asks it to start the
               // component.
               Thread.sleep(15000);
            }catch (Exception e){}
      } catch (Exception e) {
          m_logger.log(ODLLevel.INCIDENT_ERROR, "OPMN_START_ERROR",new Object[]{e});
          return false;
      }
      return true;
  }
    
              
   private boolean addCfgAndStartOID()
  {
    upgradeProgress.setCurrentItemName(ResourceBundleManager.getPluginsString("OID_START"));
    
    try {
      // The configset is added before OPMN and OID start. When root actions are possible, the user
      // is told to run the root script in GUI or console form.
      _addCfgEntry();
      RootActions root = s_env.getRootActions();
      if (root.isPossible())
          root.tellUserRunScript(s_env.isGUIMode());
    } catch (Exception e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "OID_CONFIGSET_ERROR",new Object[]{e});
      return false;
    }
    
    if (startOPMN() && startOID()) return true;
    else return false;
     
  }
   
  private void _addCfgEntry() throws Exception
  {
    try {
        // Example: ports 3060 and 3131 give flags port=3060 sport=3131. On Windows the whole
        // command is one string, so the flags are quoted to stay one argument; elsewhere they are
        // a single argv element and need no quotes.
        String flags = "port=" + s_env.getOldOidNonSslPort() +
                       " sport=" + s_env.getOidSslPort();
        if (System.getProperty("os.name").startsWith("Win"))
        {
          StringBuffer[] sb = new StringBuffer[1];
          sb[0] = new StringBuffer(m_ohome + "bin" + File.separator +
                                  "oidctl " + "connect=OIDDB " +
                                  "server=OIDLDAPD " + "inst=1 " +
                                  "flags=\"" + flags +"\"" +" add");
          _executeWin(sb);          
        }
        else
        {
          // oidctl is the one command run with the custom environment, so env is filled just
          // before it.
          _createEnvVar();
          String[] cmdline = {m_ohome + File.separator +"bin" + File.separator + "oidctl",
                                  "connect=OIDDB",
                                  "server=OIDLDAPD",
                                  "inst=1",
                                  "flags=" + flags,
                                  "add"};                
          _execute(cmdline, true);          
        }
                 
      } catch (Exception e) {
        // Any failure, including a nonzero oidctl exit, is rethrown with its text, which makes
        // addCfgAndStartOID return false.
        throw new Exception("Error in oidctl add: "+e);
      }
  }
  private void _createEnvVar()
  {
    // The library variable depends on the platform: PATH with bin on Windows, LIBPATH with lib on
    // AIX, and LD_LIBRARY_PATH with lib elsewhere. TNS_ADMIN points at the instance config
    // directory, and PERL5LIB lists lib and lib/site_perl under the home's perl directory.
    env[0]="ORACLE_HOME=" + m_ohome;
    
    if (System.getProperty("os.name").startsWith("Windows"))
      env[1]="PATH=" + m_ohome + File.separatorChar + "bin";
    else if (System.getProperty("os.name").startsWith("AIX"))
      env[1]="LIBPATH=" + m_ohome + File.separatorChar + "lib";
    else
      env[1] = "LD_LIBRARY_PATH=" + m_ohome + File.separatorChar + "lib";
    
    env[2]="COMPONENT_NAME=" + m_compName;
    env[3]="ORACLE_INSTANCE=" + m_ihome;
    env[4]="INSTANCE_NAME=" + m_instName;
    env[5]="TNS_ADMIN=" + m_ihome +"config";
    env[6]="PERL5LIB="+ m_ohome + "perl" + File.separatorChar + "lib" + 
            File.pathSeparatorChar + m_ohome + "perl" + File.separatorChar +"lib" + 
            File.separatorChar + "site_perl";
  }
  private void _execute(String [] cmdline, boolean passEnv) throws Exception {
      Process process = null; 	
      BufferedReader inputStream = null;
      BufferedReader errorStream = null;
      String str;
      
      // passEnv selects the env array from _createEnvVar; passing null makes the overload inherit
      // this JVM's environment.
      process = _execute(cmdline, passEnv?env:null);
      
      try {
          inputStream = new BufferedReader(
                                        new InputStreamReader(process.getInputStream())
                            );
          errorStream = new BufferedReader(
                                       new InputStreamReader(process.getErrorStream())
                                     );
          // Standard error is drained on its own thread while standard output is read here, so
          // neither pipe fills and blocks the child. The exit status is read only after both
          // streams are drained and closed.
          final BufferedReader errors = errorStream;
          Thread errorReader = new Thread() {
              public void run() {
                  String line;
                  try {
                      while ((line = errors.readLine()) != null) {
                          m_logger.log(ODLLevel.NOTIFICATION, "Error Stream: " + line);
                      }
                  } catch (IOException e) {}
              }
          };
          errorReader.start();
          while ((str = inputStream.readLine()) != null) {
              m_logger.log(ODLLevel.NOTIFICATION, "Input Stream: " + str);
          }
          errorReader.join();
          
          inputStream.close();
          errorStream.close();
          
          process.waitFor();
          
          // A nonzero exit becomes an exception, and I/O errors and interruption are wrapped the
          // same way, so callers see a single Exception type.
          if (process.exitValue() != 0)
            throw new Exception("Process exited with nonzero: " +
               process.exitValue());
      } catch (IOException e) {
          throw new Exception("Error in execute()", e);
      } catch (IllegalThreadStateException e) {
          throw new Exception("Error in execute()", e);
      } catch (InterruptedException e) {
          throw new Exception("Error in execute()", e);
      }
  }
  
  /*
   *  Starts the command, with the given environment if one is passed,
   *  logs it and returns the process without waiting for it.
   */
  
  private Process _execute(String [] cmdline, String[] env) throws Exception {
      try {
          Runtime rt = Runtime.getRuntime();
          Process process = null;
          
          if (env != null)  process = rt.exec(cmdline, env);
          else process = rt.exec(cmdline);
            
            // The command is logged only after exec succeeded, so a command that cannot start is
            // not logged here.
            String cmd = "Cmd: ";
            for (int i=0; i < cmdline.length; i++) {
                cmd = cmd + " " + cmdline[i];
            }
            m_logger.log(ODLLevel.NOTIFICATION, cmd);
            
            return process;
      } catch (IOException e) {
          throw new Exception("Error in execute()", e);
      } catch (IllegalThreadStateException e) {
          throw new Exception("Error in execute", e);
      }
  }

  private String[] buildEnv()
  {
      // Builds the environment for Windows commands: the seven OID variables first, then each
      // inherited variable except those names, compared without case, so none appears twice. PATH
      // is the inherited PATH plus the home's bin directory; for example, C:\w and home C:\oh\
      // give C:\w;C:\oh\bin.
      Map<String,String> env = System.getenv();
      Set<String> keys = env.keySet();
      ArrayList<String> envList = new ArrayList<String>();
      String path = System.getenv("PATH")+ File.pathSeparatorChar + m_ohome +"bin";
      String temp_key;
      
      // List of env required for OID    
      envList.add("ORACLE_HOME=" + m_ohome);
      envList.add("PATH=" + path);
      envList.add("COMPONENT_NAME=" + m_compName);
      envList.add("ORACLE_INSTANCE=" + m_ihome);
      envList.add("INSTANCE_NAME=" + m_instName);
      envList.add("TNS_ADMIN=" + m_ihome +"config");
      envList.add("PERL5LIB="+ m_ohome + "perl" + File.separatorChar + "lib" + 
              File.pathSeparatorChar + m_ohome + "perl" + File.separatorChar +"lib" + 
              File.separatorChar + "site_perl");
      
      Iterator<String> iter = keys.iterator();
      while(iter.hasNext())
      {
          
          temp_key = iter.next();
          if(!(temp_key.equalsIgnoreCase("PATH")|| 
               temp_key.equalsIgnoreCase("ORACLE_HOME")|| 
               temp_key.equalsIgnoreCase("ORACLE_INSTANCE")||
               temp_key.equalsIgnoreCase("TNS_ADMIN")||
               temp_key.equalsIgnoreCase("PERL5LIB")||
               temp_key.equalsIgnoreCase("INSTANCE_NAME")||
               temp_key.equalsIgnoreCase("COMPONENT_NAME")))
          {
              envList.add(temp_key+"="+env.get(temp_key));
          }
      }
      return envList.toArray(new String[envList.size()]);
  }
  
  private void _executeWin(StringBuffer[] cmdline) throws Exception {
      
      try {
          // Logs the command, then passes cmd.exe, the command buffers and buildEnv's environment
          // to ExecCommand. Only a return of -1 counts as failure.
          String cmd = "Cmd: ";
          for (int i=0; i < cmdline.length; i++) {
            cmd = cmd + " " + cmdline[i];
          }
          m_logger.log(ODLLevel.NOTIFICATION, cmd);
          
          String []command = new String[1];   
          command[0] = "cmd.exe"; 
          
          ExecCommand ec = ExecCommand.getInstance();
          if(ec.execCommand(command, cmdline,buildEnv(), null)  == -1)
              throw new Exception("Process exited with error code -1");
          else return; 
      } catch (IOException e) {
          throw new Exception("Error in Win command exec", e);
      }
  
  }
  
  
   private boolean getFirstOIDInstance() throws Exception {
       // On resume both names come from the retry file, and both must be present.
       if (isRetry)
       {
            String instance = readFromRetryFile("INSTANCE_NAME");
            String comp = readFromRetryFile("COMPONENT_NAME");
            if ((instance != null) && (comp!= null))
            {
              s_env.setOidInfo("INST_NAME",instance);
              s_env.setOidInfo("COMP_NAME", comp);
              return true;
            }
            else 
            {
                m_logger.log(ODLLevel.NOTIFICATION, 
         "One of the required values is null in the retry file. Required values: INSTANCE_NAME, COMPONENT_NAME");
                return false;
            }
       }
       else
       {
            try
            {
              // Walks the local OPMN topology from cluster to instance to component to process
              // type. The first process type whose module id is OID, ignoring case, supplies both
              // names, which are also appended to the retry file. No match returns false, and OPMN
              // query errors are rethrown wrapped with their type name.
              OpmnQuery oq = OpmnQuery.getLocalOpmnQuery(s_env.getDestInstanceHome());
              IasCluster cluster = oq.getIasCluster();
              List instanceList = cluster.getChildren();
              for( int j = 0; j < instanceList.size(); j++)
              {
                IasInstance instance = (IasInstance) instanceList.get(j);
                List cmpList = instance.getChildren();
                for(int k = 0; k < cmpList.size(); k++)
                {
                  IasComponent cmp = (IasComponent)cmpList.get(k);
                  List prtList = cmp.getChildren();
                  for(int l = 0; l < prtList.size(); l++)
                  {    
                    ProcessType prt = (ProcessType)prtList.get(l);
                    if (prt != null)
                    {  
                      if (prt.getModuleId().equalsIgnoreCase("OID"))
                      {
                        s_env.setOidInfo("INST_NAME",instance.getName());
                        if ( !writeToRetryFile("INSTANCE_NAME", instance.getName())) return false;
                        
                        s_env.setOidInfo("COMP_NAME", cmp.getName());
                        if ( !writeToRetryFile("COMPONENT_NAME", cmp.getName())) return false;
                        
                        return true;
                      }
                    }
                  }
                }
              }
            } catch(OpticBadXMLConfigException ex){
              throw new Exception("OpticBadXMLConfigException ",ex);
            } catch(OpticBadResponseException res){
              throw new Exception("OpticBadResponseException ",res);
            } catch(OpticBadConnectException con) {
              throw new Exception("OpticBadConnectException ",con);
            } catch(OpticBadRequestException req){
              throw new Exception("OpticBadRequestException ",req);
            }
      }
     return false;
     
  }
  
   private boolean enableAnonBind() throws Exception {
       
       boolean ret = false;
       InitialDirContext lctx = null;
       // Sets orclanonymousbindsflag to 1 on the component's entry under
       // cn=osdldapd,cn=subconfigsubentry through a fresh directory context. Any error returns
       // false after closing the context.
       try {
             lctx = getDirContext();
             String dn = "cn=" + m_compName +",cn=osdldapd,cn=subconfigsubentry";
             ModificationItem[] mods = new ModificationItem[1];
             mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                  new BasicAttribute("orclanonymousbindsflag", "1"));
             lctx.modifyAttributes(dn, mods);
             lctx.close();
             ret = true;
             m_logger.log(ODLLevel.NOTIFICATION, "Anonymous Bind enabled");
        }
        catch(Exception e)
        { 
            m_logger.log(ODLLevel.NOTIFICATION, "Anonymous Bind not enabled: "+e);
            try { if (lctx != null) lctx.close(); } catch (NamingException ne) {}
        }
        return ret;
   }
  
   private boolean readProp() throws Exception
   {
            m_logger.log(ODLLevel.NOTIFICATION, "Reading ports.prop file ");
            // SSL_INFO is set to false first, so doUpgrade skips the SSL property and wallet
            // carry-over on this path.
            s_env.setOidInfo("SSL_INFO","false");
            String ports = HomeManager.getDestInstancePath()+File.separatorChar+"config"+
                          File.separatorChar+"OPMN"+File.separatorChar+"opmn"+
                          File.separatorChar+ "ports.prop";
            File portFile = new File(ports);
            if (!portFile.exists())
            {
              m_logger.log(ODLLevel.NOTIFICATION, "ports.prop file does not exist");
              return false;
            }
            // Keys take the form /component/instance_SSLPort and /component/instance_nonSSLPort.
            // For example, component oid1 and instance inst1 match the line
            // /oid1/inst1_SSLPort=3131, and 3131 becomes the SSL port.
            String SSLportLine = "/"+s_env.getOidInfo("COMP_NAME")+"/"+
                s_env.getOidInfo("INST_NAME")+"_SSLPort";
            String nonSSLportLine = "/"+s_env.getOidInfo("COMP_NAME")+"/"+
                s_env.getOidInfo("INST_NAME")+"_nonSSLPort";
            m_logger.log(ODLLevel.NOTIFICATION, "SSLPortLine:  " +SSLportLine);
            m_logger.log(ODLLevel.NOTIFICATION, "nonSSLPortLine:  " +nonSSLportLine);
            BufferedReader in = new BufferedReader(new FileReader(portFile));
            String thisLine;
            int i = 0, j = 0;
            
            try {
            while ((thisLine = in.readLine()) != null) 
            {   
              // The key is the text up to the first '=', and the value is the next token up to any
              // later '='.
              StringTokenizer st = new StringTokenizer(thisLine,"=");
                if (st.hasMoreTokens())
                {
                    thisLine = st.nextToken();
                    m_logger.log(ODLLevel.NOTIFICATION, "thisLine:  " +thisLine);
                    if (thisLine.equals(SSLportLine))
                    {
                        if (st.hasMoreTokens())
                        {
                            s_env.setOidSslPort(st.nextToken()); 
                            m_env.putOIDSSLPort(s_env.getOidSslPort());
                            i++;       
                        }
                        else
                        {
                          m_logger.log(ODLLevel.NOTIFICATION, "Missing SSL port in ports.prop");
                        }
                    }
                    else if(thisLine.equals(nonSSLportLine))
                    {
                        if (st.hasMoreTokens())
                        {    
                            s_env.setOldOidNonSslPort(st.nextToken());
                            j++;
                        }
                        else
                        {
                          m_logger.log(ODLLevel.NOTIFICATION, "Missing Non SSL port in ports.prop");  
                        }
                    }
                    // Returns as soon as exactly one value of each kind has been found, without
                    // reading later lines. The reader is closed in finally on every path.
                    if (i == 1 && j == 1) return true;
                }
            }  
            if (i==1 && j==1) return true;
            m_logger.log(ODLLevel.ERROR, "Cannot read port values from $OI/config/OPMN/opmn/ports.prop");
            return false;
            } finally { in.close(); }
        
   }
   private boolean readRegistry() throws Exception{
     // On resume all six required keys must be in the retry file; SSL_WLT is optional.
     if (isRetry)
     {
       String ssl = readFromRetryFile("SSL_PORT");
       String nonssl = readFromRetryFile("NONSSL_PORT");
       String configset = readFromRetryFile("CONFIGSET_NO");
       String sslinfo = readFromRetryFile("SSL_INFO");
       String sslen = readFromRetryFile("SSL_ENABLE");
       String sslauth = readFromRetryFile("SSL_AUTH");
       if ((ssl != null) && (nonssl != null) && (configset != null) &&
           (sslinfo != null) && (sslen != null) && (sslauth != null))
       {
         s_env.setOidSslPort(ssl);
         m_env.putOIDSSLPort(ssl);
         s_env.setOldOidNonSslPort(nonssl);
         s_env.setOIDConfigSetName(configset);
         s_env.setOidInfo("SSL_INFO",sslinfo);
         s_env.setOidInfo("SSL_ENABLE",sslen);
         s_env.setOidInfo("SSL_AUTH",sslauth);
         // Not a mandatory property
         String sslwlt = readFromRetryFile("SSL_WLT");
         if (sslwlt != null) s_env.setOidInfo("SSL_WLT",sslwlt);         
         return true;
       }
       m_logger.log(ODLLevel.NOTIFICATION, 
         "One of the required values is null in the retry file. Required values: SSL_PORT, NONSSL_PORT, CONFIGSET_NO, SSL_INFO, SSL_ENABLE, SSL_AUTH");
       return false;
     }
     m_logger.log(ODLLevel.NOTIFICATION, "Reading registry entry from 10g OID");
     String host;
     // Reads the children of the host's osdldapd subregistry entry in the 10g directory, returning
     // only the SSL, port, configset and wallet URL attributes.
     InitialDirContext ctx = getDirContext();
     try{
               String filter = "(objectclass=*)";
               SearchControls ctls = new SearchControls();
               ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
               String[] returnAttrs = {"orclsslenable", "orclsslauthentication", 
                                       "orclnonsslport","orclsslport", 
                                       "orclconfigsetnumber", "orclsslwalleturl"};
               ctls.setReturningAttributes(returnAttrs);
               
               host = m_env.getOIDHost();
               if(host == null) 
               {
                 m_logger.log(ODLLevel.WARNING, "Host cannot be parsed: "+ m_env.getOIDHost());
                 return false;
               }
               m_logger.log(ODLLevel.NOTIFICATION, "Searching: cn="+host+",cn=osdldapd,cn=subregistrysubentry");
               NamingEnumeration answer;
                 // If the search fails with the full host name, it is retried with the part before
                 // the first dot, so ldaphost.domain becomes ldaphost. A second failure goes to
                 // the NamingException handler.
                 try { 
                      answer = ctx.search("cn="+host+",cn=osdldapd,cn=subregistrysubentry", filter, ctls);
                     } catch(NamingException ne) {
                          // Retry with the short host name
                          host = removeDomain(host);
                          m_logger.log(ODLLevel.NOTIFICATION, "Searching: cn="+host+",cn=osdldapd,cn=subregistrysubentry");
                          answer = ctx.search("cn="+host+",cn=osdldapd,cn=subregistrysubentry", filter, ctls);
                     }
         if (!answer.hasMore())
         {
            m_logger.log(ODLLevel.WARNING, "No subregistry entry present");
            return false;
         }
         while (answer.hasMore())
         { 
            m_logger.log(ODLLevel.NOTIFICATION, "Checking cn="+host);
            SearchResult sr = (SearchResult) answer.next();
            Attributes attrs = sr.getAttributes();
            
            // An entry without orclsslport ends the search with false at once, even when a later
            // entry would match.
            String nonssl = getNonSSLPort(attrs);
            String ssl = getSSLPort(attrs);
                   
            if (null == ssl) 
            {
                    m_logger.log(ODLLevel.ERROR, "SSL port value null in 10g registry entry");
                    return false;
            } else
            {
                      // Use the entry whose SSL port matches the configured one
                      if(ssl.equalsIgnoreCase(s_env.getOidSslPort()))
                      {  
                            // Each value used is mirrored into the retry file, and a failed write
                            // returns false so precheck fails. A missing orclnonsslport records
                            // 11330, and a missing orclconfigsetnumber records 0.
                            s_env.setOidSslPort(ssl);
                            m_env.putOIDSSLPort(ssl);
                            if (!writeToRetryFile("SSL_PORT",ssl)) return false;
                            if (nonssl == null)
                            {
                              s_env.setOldOidNonSslPort(UNNECESSARY_NON_SSL_PORT);
                              if (!writeToRetryFile("NONSSL_PORT",UNNECESSARY_NON_SSL_PORT))
                                  return false;
                            }
                            else
                            {          
                              s_env.setOldOidNonSslPort(nonssl);
                              if (!writeToRetryFile("NONSSL_PORT",nonssl)) return false;
                            }
                            Attribute cfgSet = attrs.get("orclconfigsetnumber");
                            if (cfgSet!= null)
                            {
                              s_env.setOIDConfigSetName((String)cfgSet.get());
                              if (!writeToRetryFile("CONFIGSET_NO",(String)cfgSet.get()))
                                         return false;
                            }
                            else
                            { 
                              s_env.setOIDConfigSetName(DEFAULT_CFGSET);
                              if (!writeToRetryFile("CONFIGSET_NO",DEFAULT_CFGSET)) return false;
                            }  
                             
                            s_env.setOidInfo("SSL_INFO","true");
                            if (!writeToRetryFile("SSL_INFO","true")) return false;
                            // orclsslenable is required. Without it an Exception leaves this
                            // method, since only NoSuchElementException and NamingException are
                            // caught here, and precheck turns it into 13. orclsslauthentication
                            // defaults to 1 when absent.
                            String orclsslen = getSSLEnableValue(attrs);
                            
                            if (orclsslen != null)
                            {
                                s_env.setOidInfo("SSL_ENABLE",orclsslen);
                                if (!writeToRetryFile("SSL_ENABLE",orclsslen)) return false;
                                String orclsslauth = getSSLAuthValue(attrs);
                                orclsslauth = orclsslauth != null?orclsslauth:"1";
                                s_env.setOidInfo("SSL_AUTH",orclsslauth);
                                if (!writeToRetryFile("SSL_AUTH",orclsslauth)) return false;
                                
                                String orclWltPath = getWltPath(attrs);
                                
                                if (orclWltPath != null) 
                                { 
                                  s_env.setOidInfo("SSL_WLT",orclWltPath);
                                  if (!writeToRetryFile("SSL_WLT",orclWltPath)) return false;
                                }
                                return true;
                            }
                            
                            throw new Exception("orclsslenable attribute is null in registry");
                        
                      }
            }
          }    
               
            } catch (NoSuchElementException se) 
            {
              m_logger.log(ODLLevel.WARNING, "Attribute orclnonsslport/orclsslport not present");
              return false;
         } catch (NamingException ne) 
         { 
           m_logger.log(ODLLevel.WARNING, "Error reading configsets for Retain Ports");
           m_logger.log(ODLLevel.WARNING, ne.getLocalizedMessage(), ne);
           return false;
         } finally
         {
           // The context is closed on every path after it opens, including the early false
           // returns.
           try { ctx.close(); } catch (NamingException ne) {}
         }
                  
  
         // Reached when no entry's SSL port matches the configured SSL port.
         return false;
   }
   private String removeDomain(String host)
   {
          
           // Returns the first dot-separated label, or null for an empty string or one made only
           // of dots.
           StringTokenizer st = new StringTokenizer(host,".");
           if(st.hasMoreTokens())
           {
            return st.nextToken();
           }
           return null;
   }
   private String readFromRetryFile(String key)
   {
       // Scans the whole file, so when a key was appended more than once the last value wins;
       // lines SSL_PORT=3131 then SSL_PORT=4131 give 4131. A key with no value is logged as an
       // error, and a missing key or unreadable file returns null.
       BufferedReader in = null;
       String thisLine,ret = null;
       try 
       {
           in = new BufferedReader(new FileReader(retry));
           while ((thisLine = in.readLine()) != null) 
           {   
              StringTokenizer st = new StringTokenizer(thisLine,"=");
              if (st.hasMoreTokens())
              {
                thisLine = st.nextToken();
                if (thisLine.equals(key))
                {
                    if (st.hasMoreTokens())
                      ret=st.nextToken();
                    else
                    {
                       m_logger.log(ODLLevel.INCIDENT_ERROR,
                                    "OID_MISSING_ENTRY_RETRY_FILE_ERROR", 
                                    new Object[]{key,s_env.getOIDRetryFilename()});
                    }
                }
              }
            }      
       } catch (IOException io) {
           m_logger.log(ODLLevel.INCIDENT_ERROR,
                        "OID_READ_RETRY_FILE_ERROR", 
                        new Object[]{key,s_env.getOIDRetryFilename()});
           m_logger.log(ODLLevel.INCIDENT_ERROR,io.getMessage());
       } finally
       {
           try {
               if (in != null)
                 in.close();
           } catch (IOException e) {}
       }
       return ret;
   }  
   private void writeToTmpFile(String passwd, File tmp)throws IOException {
          // Appends the password and a newline; updateComponentReg calls this only when the file
          // does not exist, so the file holds a single line.
          FileWriter fout = new FileWriter(tmp, true);
          BufferedWriter out = new BufferedWriter(fout);
          out.write(passwd);
         out.newLine();          
      
      try {
          if (out != null)
            out.close();
          if (fout != null)
            fout.close();
      } catch (IOException io) {}
  }
   private boolean writeToRetryFile(String key, String value)
   {
       // Appends one key=value line and closes the file on each call, so values written before an
       // interruption survive for resume. An I/O error returns false, which the callers treat as a
       // precheck failure.
       FileWriter fout = null;
       BufferedWriter out = null;
       try 
       {

           fout = new FileWriter(retry, true);
           out = new BufferedWriter(fout);
           out.write(key + "=" + value);
           out.newLine();          
       } catch (IOException e) {
           m_logger.log(ODLLevel.INCIDENT_ERROR,
                        "OID_WRITE_RETRY_FILE_ERROR", 
                        new Object[]{key,s_env.getOIDRetryFilename()});
           m_logger.log(ODLLevel.INCIDENT_ERROR,e.getMessage());
           return false;
       } finally{
               try 
               {
                   if (out != null)
                     out.close();
                   if (fout != null)
                     fout.close();
               } catch (IOException io) {}
       }
       return true;
   }
  private String parseUrl(String walleturl)
  {
    // Keeps the trimmed text after file:; for example, file:/w/ssl gives /w/ssl, and file: with
    // nothing after it gives null.
    int ind = walleturl.indexOf("file:");
    walleturl = walleturl.substring(ind+5);
    walleturl = walleturl.trim();
    if( walleturl.length() > 0 ) 
            return walleturl;
    else return null;
  }  
  private boolean sslWltMigration(String wltUrl) throws Exception
      {
         try
         {
           m_logger.log(ODLLevel.NOTIFICATION, "SSL Wallet Migration");
           m_logger.log(ODLLevel.NOTIFICATION, "Source SSL Wallet path "+ wltUrl);
           // Copies ewallet.p12 and cwallet.sso from the wallet directory into the instance's
           // OID/admin directory. Any error is logged and returns false.
           String destIH = HomeManager.getDestInstancePath();
           String src_p12WalletPath = wltUrl+File.separatorChar+"ewallet.p12";
           String src_ssoWalletPath = wltUrl+File.separatorChar+"cwallet.sso";
           String dest_p12WltPath = destIH+File.separatorChar+"OID"+File.separatorChar+
               "admin"+File.separatorChar+ "ewallet.p12";
           String dest_ssoWltPath = destIH+File.separatorChar+"OID"+File.separatorChar+
                              "admin"+File.separatorChar+ "cwallet.sso";
           importWlt(src_p12WalletPath,dest_p12WltPath);
           importWlt(src_ssoWalletPath,dest_ssoWltPath);
           return true;
         }catch(Exception e){
            m_logger.log(ODLLevel.ERROR, "Error in sslWltMigration: ",e);
            return false;
         }
      }
  private void importWlt(String src, String dest) throws Exception
      {
         File in = new File(src);
         File out = new File(dest);

         // always first check if we need to delete this
         if (out.exists()) {
             if (out.delete())
                 m_logger.log(ODLLevel.NOTIFICATION, "Deleted wallet: " + src);
             else
                 m_logger.log(ODLLevel.NOTIFICATION, "Error deleting wallet: " + src);
         }
         // After the delete, copying happens only if the source exists and the old copy is gone. A
         // destination that could not be deleted is logged as already migrated. The copy goes
         // through a 1024-byte buffer.
         if (in.exists() && !out.exists()) 
         {
               FileInputStream fis  = new FileInputStream(in);
               FileOutputStream fos = new FileOutputStream(out);
               byte[] buf = new byte[1024];
               int i = 0;
               while((i=fis.read(buf))!=-1) 
               {
                   fos.write(buf, 0, i);
               }
               fis.close();
               fos.close();
          }
          else if (!in.exists())
          {
             m_logger.log(ODLLevel.NOTIFICATION, "OID Upgrade: "+src + " not present in source OracleHome");
          }
          else if (out.exists())
          {
             m_logger.log(ODLLevel.NOTIFICATION, "OID Upgrade: "+dest + " Wallet already migrated to Destination OracleInstance");
          }
          else throw new Exception("Error migrating Wallet");
      }
  private boolean setSSLProperties() throws NamingException
      {
        boolean status = true;
        InitialDirContext lctx = null;
        try
        {
            // Copies orclsslenable and orclsslauthentication from the OID info onto the
            // component's subconfigsubentry entry in a single modify.
            lctx = getDirContext();
            String dn = "cn=" + m_compName +",cn=osdldapd,cn=subconfigsubentry";
            ModificationItem[] mods = new ModificationItem[2];
            String temp = s_env.getOidInfo("SSL_ENABLE");
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                 new BasicAttribute("orclsslenable", temp));
            temp = s_env.getOidInfo("SSL_AUTH");
            mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                           new BasicAttribute("orclsslauthentication", temp));

            lctx.modifyAttributes(dn, mods);
            m_logger.log(ODLLevel.NOTIFICATION, "OID CONFIG ADDED ");
            
            temp = s_env.getOidInfo("SSL_WLT");

            // SSL_WLT is null when the 10g entry had no wallet URL and EMPTY when the URL held
            // only file:. Only a real path leads to the wallet upload.
            if (temp == null) m_logger.log(ODLLevel.NOTIFICATION, "orclsslwalleturl Attribute is null");
            else if (temp.equals("EMPTY")) m_logger.log(ODLLevel.NOTIFICATION, "orclsslwalleturl Attribute is Empty");
            else
            {
              String binAttrs =
                "orclsslwallet;10gmigrated_wallet1_p12 orclsslwallet;10gmigrated_wallet1_sso";
              // Declaring the two wallet attributes binary makes JNDI treat their values as byte
              // arrays.
              lctx.addToEnvironment("java.naming.ldap.attributes.binary", binAttrs);
              // The wallet files are read from the 10g wallet directory and stored as attributes.
              // orclsslwalleturl is pointed at OID/admin/10gmigrated_wallet1 in the destination
              // instance.
              String wltPath = 
                  HomeManager.getDestInstancePath()+File.separatorChar+"OID"+File.separatorChar+
                      "admin"+File.separatorChar+ "10gmigrated_wallet1";
              ModificationItem[] wltMods = new ModificationItem[3];
              wltMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                  new BasicAttribute("orclsslwallet;" +
                                                                     "10gmigrated_wallet1_p12",
                                                                     getFileContents(temp,
                                                                                     "ewallet.p12")));
              wltMods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                   new BasicAttribute("orclsslwallet;" +
                                                                      "10gmigrated_wallet1_sso",
                                                                      getFileContents(temp,
                                                                                      "cwallet.sso")));
              wltMods[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                   new BasicAttribute("orclsslwalleturl",
                                                                      "file:" + wltPath));
              lctx.modifyAttributes(dn, wltMods);
            }
            lctx.close();
        } catch( Exception e)
        {   m_logger.log(ODLLevel.WARNING,"OID_SSLPROP_MIGRATE", new Object[]{e.toString()});
            // Any failure is a warning and returns false; doUpgrade does not check the result.
            try { if (lctx != null) lctx.close(); } catch (NamingException ne) {}
            status = false;
        }
        return status;
    }
  private byte[] getFileContents(String wltUrl, String file) throws Exception
      {
          // Sizes the buffer from available() and fills it with a single read before closing the
          // stream.
          String fileStr = wltUrl + File.separatorChar + file;
          FileInputStream fis = new FileInputStream(fileStr);
          int x = fis.available();
          byte[] b = new byte[x];
          fis.read(b);
          fis.close();
          return b;
      }
  
  private String getNonSSLPort(Attributes answer) throws NamingException
  {
                // This helper and the ones below return the attribute's first value as a String,
                // or null when the attribute is absent.
                Attribute nonssl = answer.get("orclnonsslport");
                if (nonssl != null) 
                {    
                  return (String) nonssl.get();
                }
                return null;
  }
 private String getSSLPort(Attributes answer) throws NamingException
 {
                Attribute ssl = answer.get("orclsslport");
                if (ssl != null)
                { 
                  return (String) ssl.get();
                }
                return null;
  }
  private String getWltPath(Attributes answer) throws NamingException
  {
                String wltStr;
                // Returns the wallet URL converted to a path, EMPTY for a bare file:, or null when
                // the attribute is absent.
                Attribute wltUrl = answer.get("orclsslwalleturl");
                if (wltUrl != null)
                {
                  wltStr = parseUrl((String) wltUrl.get());
                  if (wltStr != null)
                    return wltStr;
                  else return "EMPTY";
                }
                else return null;
  }
  private String getSSLEnableValue(Attributes answer) throws NamingException
  {
                Attribute sslenable = answer.get("orclsslenable");
                if (sslenable != null)
                {  
                  return (String) sslenable.get();
                }
                else return null;
  }
  private String getSSLAuthValue(Attributes answer) throws NamingException
  {
                Attribute sslauth = answer.get("orclsslauthentication");
                if (sslauth != null)
                {  
                  return (String) sslauth.get();
                }
                else return null;
  }
  private NamingEnumeration getSSLCipherValue(Attributes answer) throws NamingException
  {
                // Returns every cipher suite value, not only the first.
                Attribute sslcipher = answer.get("orclsslciphersuite");
                if (sslcipher != null)
                {
                  return sslcipher.getAll();  
                }
                return null;
  }

  private boolean checkTargetSchemaVersionRegistry(MRUAProperties env,
                                                   String compID,
                                                   boolean mustExist)
  {
    // Returns false only when the entry is missing and mustExist is set, or when the registry
    // query throws. A present entry has its trimmed version and status logged.
    int failures = 0;
    try 
    {
      String versionString = "";
      String statusString = "";
      String username = DB_SYS_USER;
      String connectString = env.getDBConnectString();
      SchemaVersion sver = new SchemaVersion(username, 
                                             env.getSYSPassword(), 
                                             connectString, 
                                             type);
      sver.setMRCNamespace(env.getTargetMrc());
      
      if ( false == sver.hasRegistryEntry(compID) )
      {
        if ( mustExist )
        {
          m_logger.log(ODLLevel.ERROR, "MRUA_MISSING_COMPONENT_11G", new Object[]{compID, env.getTargetMrc()});
          ++failures;
        }
        else
        {
          m_logger.log(ODLLevel.NOTIFICATION, "MRUA_INFO_MISSING_COMPONENT_11G", new Object[]{compID, env.getTargetMrc()});
        }
      }
      else
      {
        versionString = sver.getVersionFromRegistry(compID);
        statusString = sver.getStatusFromRegistry(compID);
        m_logger.log(ODLLevel.NOTIFICATION, "MRUA_COMPONENT_VERSION_11G", new Object[]{compID,versionString.trim(),statusString.trim(), env.getTargetMrc()});
      }
    } catch (Exception e) 
        {
          m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY",new Object[]{compID});
          m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY",e);
          ++failures;
        } 
    return failures == 0;
  }

  private boolean checkSourceSchemaVersionRegistry(MRUAProperties env,
                                                   String compID,
                                                   boolean mustExist)
  {
    // Works the same way as the target check, but in the source MRC namespace.
    int failures = 0;
    try 
    {
      String versionString = "";
      String statusString = "";
      String username = DB_SYS_USER;
      String connectString = env.getDBConnectString();
      SchemaVersion sver = new SchemaVersion(username, 
                                             env.getSYSPassword(), 
                                             connectString, 
                                             type);
      sver.setMRCNamespace(env.getSourceMrc());
      
      if ( false == sver.hasRegistryEntry(compID) )
      {
        if ( mustExist )
        {
          m_logger.log(ODLLevel.ERROR, "MRUA_MISSING_COMPONENT_11G", new Object[]{compID, env.getSourceMrc()});
          ++failures;
        }
        else
        {
          m_logger.log(ODLLevel.NOTIFICATION, "MRUA_INFO_MISSING_COMPONENT_11G", new Object[]{compID, env.getSourceMrc()});
              }
      }
      else
      {
        versionString = sver.getVersionFromRegistry(compID);
        statusString = sver.getStatusFromRegistry(compID);
        m_logger.log(ODLLevel.NOTIFICATION, "MRUA_COMPONENT_VERSION_11G", new Object[]{compID,versionString.trim(),statusString.trim(), env.getSourceMrc()});
      }
    } catch (Exception e) 
        {
          m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY",new Object[]{compID});
          m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_VERSION_QUERY",e);
          ++failures;
        }
    return failures == 0;
  }

  
  private boolean checkAppRegistry(MRUAProperties env, String compID, boolean mustExist)
  {
    String versionString = "";
    String statusString = "";
    // Reads the 10g component registry. Exceptions are logged but not counted, so only a missing
    // entry with mustExist gives false.
    int failures=0;
    try {
        Components comps = new Components();
        if (!comps.hasRegistryEntry(compID) ) 
        {
          if ( mustExist )
          {
            m_logger.log(ODLLevel.ERROR, "MRUA_MISSING_COMPONENT_10G", new Object[]{compID, env.getTargetMrc()});
            ++failures;        
          }
          else
          {
            m_logger.log(ODLLevel.WARNING, "MRUA_INFO_MISSING_COMPONENT_10G", new Object[]{compID, env.getTargetMrc()});
          }
        } 
        else 
        {
          versionString = comps.getVersionFromRegistry(compID);    
          statusString = comps.getStatusFromRegistry(compID);
          m_logger.log(ODLLevel.NOTIFICATION, "MRUA_COMPONENT_VERSION_10G", new Object[]{compID,versionString,statusString});
        }
    } catch (Exception e) {
             m_logger.log(ODLLevel.INCIDENT_ERROR, "MRUA_CHECK_APP_REGISTRY",e);
    }
    return failures == 0;
  }
  
  private boolean updatePortsPropFile() throws IOException 
  {        
          // Returns false when ports.prop is absent. Otherwise every port line containing the
          // component name gets the current port values.
          m_logger.log(ODLLevel.NOTIFICATION, "Updating ports.prop file ");
          // Path of ports.prop under the destination instance's config/OPMN/opmn directory, the
          // same path readProp uses.
          String ports = HomeManager.getDestInstancePath()+File.separatorChar+"config"+
              File.separatorChar+"OPMN"+File.separatorChar+"opmn"+
              File.separatorChar+ "ports.prop";
          File portFile = new File(ports);
          
          if (!portFile.exists()) 
          {
              m_logger.log(ODLLevel.NOTIFICATION, "ports.prop file does not exist");
              return false;
          }
          
          FileInputStream fs = new FileInputStream(portFile);
          InputStreamReader in = new InputStreamReader(fs);
          BufferedReader br = new BufferedReader(in);
          
          // Lines are written back with \r\n endings
          StringBuffer sb = new StringBuffer();
          String textToAdd = null;
          while (true) {
              String textinLine = br.readLine();
              // A line that contains the component name anywhere and an SSLPort key is treated as
              // one of its port lines. Every other line is copied unchanged, with a "\r\n" ending.
              if (textinLine != null && textinLine.indexOf(s_env.getOidInfo("COMP_NAME")) >= 0) 
              {
                  textToAdd = textinLine + "\r\n";
                  // A nonSSLPort key also contains SSLPort, so both checks fire and the second
                  // wins. For example, /oid1/inst1_nonSSLPort=3060 is rewritten with the non-SSL
                  // port, while /oid1/inst1_SSLPort=4000 gets the SSL port.
                  if (textinLine.indexOf("SSLPort") >= 0) 
                  {
                      String[] port = textinLine.split("=");
                      textToAdd = port[0] + "=" + s_env.getOidSslPort() + "\r\n";
                  }
                  if (textinLine.indexOf("nonSSLPort") >= 0) 
                  {
                      String[] port = textinLine.split("=");
                      textToAdd = port[0] + "=" + s_env.getOldOidNonSslPort() + "\r\n";
                  }
              } else 
              {
                  textToAdd = textinLine + "\r\n";
              }
              // The null check comes after textToAdd is built, so end of file breaks out before
              // anything more is appended.
              if (textinLine == null)
                  break;
              sb.append(textToAdd);
          }
  
          // The file is overwritten in full from the buffer, and the reader streams are closed
          // afterwards.
          FileWriter fstream = new FileWriter(portFile);
          BufferedWriter outobj = new BufferedWriter(fstream);
          outobj.write(sb.toString());
          outobj.close();
          in.close();
          fs.close();
          return true;
  }
}
