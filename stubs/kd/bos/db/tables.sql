-- Stands in for the host platform's tables that the extension-point layer reads; run by the DB
-- stand-in on each connection of its default URL, so every statement is idempotent.
CREATE TABLE IF NOT EXISTS t_meta_bizextcase (fid BIGINT PRIMARY KEY, fnumber VARCHAR(200), fmasterid BIGINT, finterface VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_meta_bizextplugin (FEntryId BIGINT PRIMARY KEY, fid BIGINT, FSeq INT, fpluginclass VARCHAR(200), fissysdisable BOOLEAN, fenable CHAR(1), ftype VARCHAR(10));
CREATE TABLE IF NOT EXISTS t_sys_pluginAOP (FAOPClass VARCHAR(200));
