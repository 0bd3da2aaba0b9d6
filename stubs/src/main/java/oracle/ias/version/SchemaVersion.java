// Stand-in for the schema version registry API: reads and writes the component rows of
// SCHEMA_VERSION_REGISTRY over JDBC, values always as parameters.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

public class SchemaVersion {

    private Connection m_conn;
    private String m_mrc = null;
    private String m_mrName = null;
    private String m_mrType = null;

    /**
     * Connects through the thin driver; type names the database kind and only Oracle is served.
     */
    public SchemaVersion(String username, String password, String connectString, String type)
        throws SQLException {
        this(new OracleDriver().connect("jdbc:oracle:thin:" + username + "/" + password + "@"
            + connectString, new Properties()));
    }

    public SchemaVersion(Connection conn) {
        m_conn = conn;
    }

    // An empty or null namespace narrows nothing.
    public void setMRCNamespace(String mrc) {
        m_mrc = mrc;
    }

    public void setMRNamespace(String name, String type) {
        m_mrName = name;
        m_mrType = type;
    }

    public String getMRCNamespaceForSchema(String owner) throws SQLException {
        return query("MRC_NAME", "OWNER", owner);
    }

    public boolean hasRegistryEntry(String comp) throws SQLException {
        return query("COMP_ID", "COMP_ID", comp) != null;
    }

    public String getVersionFromRegistry(String comp) throws SQLException {
        return required(comp, query("VERSION", "COMP_ID", comp));
    }

    public String getStatusFromRegistry(String comp) throws SQLException {
        return required(comp, query("STATUS", "COMP_ID", comp));
    }

    public boolean schemaHasBeenUpgraded(String comp, String owner) throws SQLException {
        return "Y".equals(query("UPGRADED", "COMP_ID", comp, "OWNER", owner));
    }

    public void setComponentUpgrading(String comp, String owner) throws SQLException {
        update("STATUS = 'UPGRADING'", new String[0], "COMP_ID", comp, "OWNER", owner);
    }

    public void setComponentUpgraded(String comp, String version) throws SQLException {
        update("VERSION = ?, STATUS = 'UPGRADED', UPGRADED = 'Y'", new String[]{version}, "COMP_ID", comp);
    }

    public void setComponentValid(String comp) throws SQLException {
        update("STATUS = 'VALID'", new String[0], "COMP_ID", comp);
    }

    public void setComponentInvalid(String comp) throws SQLException {
        update("STATUS = 'INVALID'", new String[0], "COMP_ID", comp);
    }

    private String required(String comp, String value) throws SQLException {
        if (value == null) {
            throw new SQLException("No schema version registry entry for " + comp);
        }
        return value;
    }

    /** The column of the first row matching the column/value pairs in the namespace set. */
    private String query(String column, String... match) throws SQLException {
        List<String> values = new ArrayList<String>();
        String sql = "SELECT " + column + " FROM SCHEMA_VERSION_REGISTRY" + where(values, match);
        try (PreparedStatement st = prepare(sql, values); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private void update(String set, String[] setValues, String... match) throws SQLException {
        List<String> values = new ArrayList<String>(List.of(setValues));
        String sql = "UPDATE SCHEMA_VERSION_REGISTRY SET " + set + where(values, match);
        try (PreparedStatement st = prepare(sql, values)) {
            if (st.executeUpdate() == 0) {
                throw new SQLException("No schema version registry entry for " + match[1]);
            }
        }
    }

    private String where(List<String> values, String[] match) {
        StringBuilder sb = new StringBuilder(" WHERE 1 = 1");
        String[] narrowing = {"MRC_NAME", m_mrc, "MR_NAME", m_mrName, "MR_TYPE", m_mrType};
        for (String[] pairs : new String[][]{match, narrowing}) {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null && pairs[i + 1].length() > 0) {
                    sb.append(" AND ").append(pairs[i]).append(" = ?");
                    values.add(pairs[i + 1]);
                }
            }
        }
        return sb.toString();
    }

    private PreparedStatement prepare(String sql, List<String> values) throws SQLException {
        PreparedStatement st = m_conn.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            st.setString(i + 1, values.get(i));
        }
        return st;
    }
}
