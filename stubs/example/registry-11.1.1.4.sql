-- The OID entry of the example's 11.1.1.4.0 (PS3) database.
INSERT INTO SCHEMA_VERSION_REGISTRY VALUES('DEV', 'ODS', 'Oracle', 'OID', 'ODS', '11.1.1.4.0', 'VALID', 'Y');
