/*
 * Decides whether the OID schema can be upgraded, and upgrades it by running a chain of SQL
 * scripts. Both methods read the component's version and status from the schema version registry
 * after setting its MRC namespace from the schema name. examine() only reads the registry.
 * upgrade() marks the component as upgrading, runs every script from the installed version's next
 * step through the oidi11117 script, records 11.1.1.7.0, and marks the component valid or invalid.
 * Connection details, DBA credentials and the Oracle home all come from inherited lookups keyed by
 * SCHEMA_NAME_TAG.
 */
package oracle.ias.update.plugin.oid;

import java.io.File;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.update.plan.PlanStep;
import oracle.ias.update.plugin.ExecCommand;
import oracle.ias.update.plugin.UpgradePlugin;
import oracle.ias.version.SchemaVersion;

public class OIDPlugin extends UpgradePlugin {

    /**
     * Key passed to every inherited lookup (connection string, DBA name and password, schema
     * name). It is static but not final, so a change affects every instance.
     */
    static String SCHEMA_NAME_TAG = "OID";

    public OIDPlugin(PlanStep s) {
	super(s);
    }

    // --------------- Public methods ---------
    public PluginStatus examine() {
	final String compID = "OID";
	try {

	    getConnectionString(SCHEMA_NAME_TAG);
	    getDBAName(SCHEMA_NAME_TAG);
	    String odsSchema = getSchemaName(SCHEMA_NAME_TAG);

	    SchemaVersion sver =
		new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
	    // The namespace must be set before the registry reads below so that they address this
	    // schema's entries.
	    sver.setMRCNamespace(sver.getMRCNamespaceForSchema(odsSchema));

	    final String versionString = sver.getVersionFromRegistry(compID);
	    final String statusString = sver.getStatusFromRegistry(compID);

	    // Only the exact pair 11.1.1.7.0/VALID counts as done. For example, 11.1.1.7.0 with any
	    // other status is not in the eligible list below and returns FAILURE with
	    // OID_UPGRADE_NOT_SUPPORTED.
	    if (versionString.equals("11.1.1.7.0")   &&
		statusString.equals("VALID")) {
		// OIDPlugin has already been executed,
		m_logger.log(ODLLevel.NOTIFICATION, 
		    "OID_ALREADY_UPGRADED");
		return PluginStatus.ALREADY_UPGRADED;
	    }
	    
	    // Eligible versions are 11.1.1.2.0 to 11.1.1.6.0. Only the status INVALID blocks them; any
	    // other status string gives SUCCESS.
	    if (versionString.equals("11.1.1.2.0") ||
		versionString.equals("11.1.1.3.0") ||
		versionString.equals("11.1.1.4.0") ||
		versionString.equals("11.1.1.5.0") ||
		versionString.equals("11.1.1.6.0")) {
		// OIDPlugin is eligible for an upgrade
		// because it has the right ancestor version
		if (statusString.equals("INVALID")) {
		    // SchemaVerion invalid; upgrade not possible
		    m_logger.log(ODLLevel.NOTIFICATION,
			    "OID_NOT_VALID");
		    return PluginStatus.FAILURE;
		} else {
		    return PluginStatus.SUCCESS;
		}
	    } else {
		m_logger.log(ODLLevel.NOTIFICATION,
		    "OID_UPGRADE_NOT_SUPPORTED");
		return PluginStatus.FAILURE;
	    }
	} catch (Exception e) {
	    m_logger.log(ODLLevel.INCIDENT_ERROR,
		"OID_UPGRADE_ERROR", 
		new Object[] { e.toString()});
	    m_logger.log(ODLLevel.INCIDENT_ERROR,
		"OID_UPGRADE_ERROR", e);
	    return PluginStatus.FAILURE;
	}
    }

    /**
     * Unlike examine(), this method does not reject unsupported versions. Any version other than
     * 11.1.1.7.0/VALID reaches the script chain, so at least the PS6 script runs.
     */
    public PluginStatus upgrade() {
	final String compID = "OID";
	try {
	    String connectString = getConnectionString(SCHEMA_NAME_TAG);
	    String sysUsername = getDBAName(SCHEMA_NAME_TAG);
	    String odsSchema = getSchemaName(SCHEMA_NAME_TAG);

	    // One sql script per patch set; every script from the
	    // installed version up to PS6 is run in order.
	    final String sqlUpgradeForPS2 = File.separator + "ldap" + 
		File.separator + "admin" + 
    		File.separator + "oidi11113.sql";
	    final String sqlUpgradeForPS3 = File.separator + "ldap" + 
		File.separator + "admin" + 
    		File.separator + "oidi11114.sql";
	    final String sqlUpgradeForPS4 = File.separator + "ldap" + 
		File.separator + "admin" + 
    		File.separator + "oidi11115.sql";
	    final String sqlUpgradeForPS5 = File.separator + "ldap" + 
		File.separator + "admin" +
	    	File.separator + "oidi11116.sql";
	    final String sqlUpgradeForPS6 = File.separator + "ldap" +
		File.separator + "admin" + 
    		File.separator + "oidi11117.sql";

	    // check if update is needed and record that components are
	    // being updated
	    SchemaVersion sver =
		new SchemaVersion(getDBAConnection(SCHEMA_NAME_TAG));
	    sver.setMRCNamespace(sver.getMRCNamespaceForSchema(odsSchema));

	    final String versionString = sver.getVersionFromRegistry(compID);
	    final String statusString = sver.getStatusFromRegistry(compID);

	    if (versionString.equals("11.1.1.7.0") &&
		statusString.equals("VALID")) {
		// schema already upgraded, exit.
		m_logger.log(ODLLevel.NOTIFICATION, 
		    "OID_ALREADY_UPGRADED");
		return PluginStatus.ALREADY_UPGRADED;
	    }

	    // The component is flagged as upgrading before any script runs. The flag is replaced by
	    // valid or invalid further down, unless the outer catch is reached first.
	    sver.setComponentUpgrading(compID, odsSchema);

	    // Progress starts at 20 and each script that runs adds 12, up to 80. A 11.1.1.6.0 schema
	    // therefore jumps straight from 20 to 80.
	    setProgressPercent(20);

	    PluginStatus status = PluginStatus.SUCCESS;
	    try {

		// These are separate ifs rather than else-if on purpose, so an older version falls through
		// every later step. For example, 11.1.1.4.0 skips PS2 and PS3 and then runs PS4, PS5 and
		// PS6.
		if (versionString.equals("11.1.1.2.0")) {
		    // Run PS2
		    ExecCommand ec = ExecCommand.getInstance();
		    m_logger.log(ODLLevel.NOTIFICATION,
			"OID PS2 Schema update");
		    int iRet =
			ec.execSQL(getComponentOracleHome(),
			    getComponentOracleHome() + sqlUpgradeForPS2,       
			    connectString, sysUsername,
			    new StringBuffer(getDBAPassword(SCHEMA_NAME_TAG)));

		    // Progress is set before the exit code is checked, so it advances even when the script
		    // fails.
		    setProgressPercent(32);
		    if (iRet != 0) {
			// A nonzero exit code aborts the rest of the chain through the inner catch.
			throw new Exception("SQL execution error");
		    }
		}
		if (versionString.equals("11.1.1.2.0") ||
		    versionString.equals("11.1.1.3.0")) {
		    // Run PS3
		    ExecCommand ec = ExecCommand.getInstance();
		    m_logger.log(ODLLevel.NOTIFICATION,
			"OID PS3 Schema update");
		    int iRet =
			ec.execSQL(getComponentOracleHome(),
			    getComponentOracleHome() + sqlUpgradeForPS3,       
			    connectString, sysUsername,
			    new StringBuffer(getDBAPassword(SCHEMA_NAME_TAG)));
		    setProgressPercent(44);
		    if (iRet != 0) {
			throw new Exception("SQL execution error");
		    }
		}
		if (versionString.equals("11.1.1.2.0") ||
		    versionString.equals("11.1.1.3.0") ||
		    versionString.equals("11.1.1.4.0")) {
		    // Run PS4
		    ExecCommand ec = ExecCommand.getInstance();
		    m_logger.log(ODLLevel.NOTIFICATION,
			"OID PS4 Schema update");
		    int iRet =
			ec.execSQL(getComponentOracleHome(),
			    getComponentOracleHome() + sqlUpgradeForPS4,       
			    connectString, sysUsername,
			    new StringBuffer(getDBAPassword(SCHEMA_NAME_TAG)));
		    setProgressPercent(56);
		    if (iRet != 0) {
			throw new Exception("SQL execution error");
		    }
		}
		if (versionString.equals("11.1.1.2.0") ||
		    versionString.equals("11.1.1.3.0") ||
		    versionString.equals("11.1.1.4.0") ||
		    versionString.equals("11.1.1.5.0")) {
		    // Run PS5
		    ExecCommand ec = ExecCommand.getInstance();
		    m_logger.log(ODLLevel.NOTIFICATION,
			"OID PS5 Schema update");
		    int iRet =
			ec.execSQL(getComponentOracleHome(),
			    getComponentOracleHome() + sqlUpgradeForPS5,       
			    connectString, sysUsername,
			    new StringBuffer(getDBAPassword(SCHEMA_NAME_TAG)));
		    setProgressPercent(68);
		    if (iRet != 0) {
			throw new Exception("SQL execution error");
		    }
		}
		
		// PS6 runs last, for every version
		ExecCommand ec = ExecCommand.getInstance();
		m_logger.log(ODLLevel.NOTIFICATION,
		    "OID PS6 Schema update");
		int iRet =
		    ec.execSQL(getComponentOracleHome(),
			getComponentOracleHome() + sqlUpgradeForPS6,       
			connectString, sysUsername,
			new StringBuffer(getDBAPassword(SCHEMA_NAME_TAG)));
		setProgressPercent(80);
		if (iRet != 0) {
		    throw new Exception("SQL execution error");
		}     
		
	    } catch (Exception e) {
		m_logger.log(ODLLevel.ERROR,
		    "OID SCHEMAUPDATE ERROR", e);
		// This converts a script failure into FAILURE so the registry is still updated below. A
		// failure before or after the script block goes to the outer catch instead.
		status = PluginStatus.FAILURE;
	    }
   
	    // record the new schema version
	    if (PluginStatus.SUCCESS == status) {
		// The new version is written only when every script that ran returned 0.
		sver.setComponentUpgraded(compID, "11.1.1.7.0");

		setProgressPercent(90);
		    
		m_logger.log(ODLLevel.NOTIFICATION,
		    "OID_UPGRADED");
	    }

	    // mark the schema invalid on failure, valid otherwise
	    if (PluginStatus.FAILURE == status) {
		m_logger.log(ODLLevel.ERROR,
		    "OID_NOT_VALID");
		// On failure the component is marked invalid, and the new version is not recorded.
		sver.setComponentInvalid(compID);
		setProgressPercent(100);
		return status;
	    } else {
		sver.setComponentValid(compID);
		m_logger.log(ODLLevel.NOTIFICATION,
		    "OID_UPGRADE_VALID");
		setProgressPercent(100);
		return PluginStatus.SUCCESS;
	    }
	} catch (Exception e) {
	    m_logger.log(ODLLevel.INCIDENT_ERROR,
	    	"OID_UPGRADE_ERROR", 
	    	new Object[] { e.toString()});
	    m_logger.log(ODLLevel.INCIDENT_ERROR,
	    	"OID_UPGRADE_ERROR", e);
	    return PluginStatus.FAILURE;
	}
    }
}
