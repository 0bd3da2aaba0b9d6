-- Recompiles invalid objects; the stand-in database has none, so it only records itself.
INSERT INTO UPGRADE_HISTORY(SCRIPT) VALUES('utlrp.sql');
