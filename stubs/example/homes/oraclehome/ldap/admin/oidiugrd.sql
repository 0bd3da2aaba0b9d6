-- OID schema upgrade from 10.1.2 of the example Oracle home (stand-in database SQL): records
-- itself and creates ods.ldapUpgUtls.validateODS(), which answers 0 once the upgrade has run.
INSERT INTO UPGRADE_HISTORY(SCRIPT) VALUES('oidiugrd.sql');
CREATE SCHEMA IF NOT EXISTS LDAPUPGUTLS;
CREATE ALIAS IF NOT EXISTS LDAPUPGUTLS.VALIDATEODS AS $$
int validateODS(java.sql.Connection conn) throws java.sql.SQLException {
    java.sql.ResultSet rs = conn.createStatement().executeQuery(
        "SELECT COUNT(*) FROM PUBLIC.UPGRADE_HISTORY WHERE SCRIPT IN ('oidi1100.sql', 'oidiugrd.sql')");
    rs.next();
    return rs.getInt(1) > 0 ? 0 : 1;
}
$$;
