-- OID patch-set schema script of the example Oracle home (stand-in database SQL).
INSERT INTO UPGRADE_HISTORY(SCRIPT) VALUES('oidi11116.sql');
