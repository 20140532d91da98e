-- Schema and data of gu.db, run once by DatabaseManager when the database file is first made.
-- One statement per line or block, each ending with ";" at the end of a line; no ";" inside values.
-- Paths are appended to the external storage root, so they start with "/" (clutterapps.path does not).
-- The _id of the *language tables and of advfolder is the id of the row they belong to.
-- leftovertypelanguage, advlanguage and privacytipslanguage are left empty: their queries use a
-- translation only in the device language, else the base name, and the base names are English.

CREATE TABLE software (id INTEGER PRIMARY KEY, name TEXT NOT NULL, englishname TEXT NOT NULL, apkname TEXT NOT NULL);
CREATE TABLE cache (softid INTEGER NOT NULL, type INTEGER NOT NULL, cachepath TEXT NOT NULL, state INTEGER NOT NULL DEFAULT 0);
CREATE TABLE cachetype (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE cachetypelanguage (cachetypeid INTEGER NOT NULL, language TEXT NOT NULL, value TEXT NOT NULL);

CREATE TABLE appleftovers (softid INTEGER NOT NULL, filepath TEXT NOT NULL, type INTEGER);
CREATE TABLE leftovertype (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE leftovertypelanguage (_id INTEGER NOT NULL, language TEXT NOT NULL, value TEXT NOT NULL);

CREATE TABLE advertising (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE advfolder (_id INTEGER NOT NULL, filepath TEXT NOT NULL, state INTEGER NOT NULL DEFAULT 0);
CREATE TABLE advlanguage (_id INTEGER NOT NULL, language TEXT NOT NULL, value TEXT NOT NULL);

CREATE TABLE privacy (pakname TEXT NOT NULL, tips INTEGER NOT NULL);
CREATE TABLE privacytips (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE privacytipslanguage (_id INTEGER NOT NULL, language TEXT NOT NULL, value TEXT NOT NULL);

CREATE TABLE clutterapps (packageName TEXT NOT NULL, name TEXT NOT NULL, path TEXT NOT NULL, wantToKeep INTEGER NOT NULL DEFAULT 0);

INSERT INTO software (id, name, englishname, apkname) VALUES (1, 'Chrome', 'Chrome', 'com.android.chrome');
INSERT INTO software (id, name, englishname, apkname) VALUES (2, 'YouTube', 'YouTube', 'com.google.android.youtube');
INSERT INTO software (id, name, englishname, apkname) VALUES (3, 'WhatsApp', 'WhatsApp', 'com.whatsapp');

INSERT INTO cachetype (id, name) VALUES (1, 'Cache');
INSERT INTO cachetypelanguage (cachetypeid, language, value) VALUES (1, 'en', 'Cache');
INSERT INTO cache (softid, type, cachepath, state) VALUES (1, 1, '/Android/data/com.android.chrome/cache', 0);
INSERT INTO cache (softid, type, cachepath, state) VALUES (2, 1, '/Android/data/com.google.android.youtube/cache', 0);

INSERT INTO leftovertype (id, name) VALUES (1, 'Media files');
INSERT INTO appleftovers (softid, filepath, type) VALUES (3, '/WhatsApp/.Shared', NULL);
INSERT INTO appleftovers (softid, filepath, type) VALUES (3, '/WhatsApp/Media', 1);

INSERT INTO advertising (id, name) VALUES (1, 'AdMob');
INSERT INTO advfolder (_id, filepath, state) VALUES (1, '/.admob', 0);

INSERT INTO privacytips (id, name) VALUES (1, 'Browsing history');
INSERT INTO privacytips (id, name) VALUES (2, 'Chat history');
INSERT INTO privacy (pakname, tips) VALUES ('com.android.chrome', 1);
INSERT INTO privacy (pakname, tips) VALUES ('com.whatsapp', 2);

INSERT INTO clutterapps (packageName, name, path, wantToKeep) VALUES ('com.whatsapp', 'WhatsApp', 'WhatsApp', 0);
