-- Stand-in for the core DB2 database behind com.prirezo.script.Script, which can't run here:
-- an Apache Derby database with the CORE schema and its ENV table, whose one row holds the
-- posting date that Script.retrievePostingDateString reads.
-- Run with Derby's ij (derbytools, copied to target/lib by the build), naming the database:
--   java -cp "target/lib/*" -Dij.database='jdbc:derby:target/db/CORE;create=true' \
--        org.apache.derby.tools.ij stubs/core-db.sql
CREATE SCHEMA CORE;
CREATE TABLE CORE.ENV (POSTING_DATE DATE NOT NULL);
INSERT INTO CORE.ENV (POSTING_DATE) VALUES ('2026-12-01');
