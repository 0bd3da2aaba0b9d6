-- The OID entry of the example's 10g database.
INSERT INTO SCHEMA_VERSION_REGISTRY VALUES('DEV', 'ODS', 'Oracle', 'OID', 'ODS', '10.1.4.3.0', 'VALID', 'N');
