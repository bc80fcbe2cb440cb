-- STAND-IN: the tables of the PBX's asterisk database that the program reads, in their plainest
-- form, with a few rows to try it with. The surplus table is made by the program (JMigrate).
CREATE TABLE IF NOT EXISTS users (extension VARCHAR(20) NOT NULL PRIMARY KEY, name VARCHAR(50));
CREATE TABLE IF NOT EXISTS devices (id VARCHAR(20) NOT NULL PRIMARY KEY, tech VARCHAR(10));
CREATE TABLE IF NOT EXISTS sip (id VARCHAR(20) NOT NULL, keyword VARCHAR(30) NOT NULL, data VARCHAR(255) NOT NULL, PRIMARY KEY (id, keyword));
CREATE TABLE IF NOT EXISTS queues_config (extension VARCHAR(20) NOT NULL PRIMARY KEY, descr VARCHAR(35), members TEXT);
CREATE TABLE IF NOT EXISTS queues_details (id VARCHAR(45) NOT NULL, keyword VARCHAR(30) NOT NULL, data VARCHAR(150) NOT NULL, PRIMARY KEY (id, keyword, data));
CREATE TABLE IF NOT EXISTS freepbx_settings (keyword VARCHAR(50) NOT NULL PRIMARY KEY, value VARCHAR(255));
CREATE TABLE IF NOT EXISTS timegroups_groups (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, description VARCHAR(50));
CREATE TABLE IF NOT EXISTS timegroups_details (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, timegroupid INT NOT NULL, time VARCHAR(100));
CREATE TABLE IF NOT EXISTS timeconditions (timeconditions_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, displayname VARCHAR(50), time INT);
CREATE TABLE IF NOT EXISTS room_extension (extension VARCHAR(20) NOT NULL PRIMARY KEY, status VARCHAR(20), description VARCHAR(255));

INSERT IGNORE INTO users VALUES ('101', 'Reception'), ('102', 'Kitchen');
INSERT IGNORE INTO devices VALUES ('101', 'pjsip'), ('102', 'sip');
INSERT IGNORE INTO sip VALUES ('101', 'secret', 'secret101'), ('102', 'secret', 'secret102');
INSERT IGNORE INTO queues_config VALUES ('400', 'Sales', '101,102');
INSERT IGNORE INTO queues_details VALUES ('400', 'wrapuptime', '10'), ('400', 'weight', '1');
INSERT IGNORE INTO freepbx_settings VALUES ('ASTETCDIR', '/etc/asterisk');
INSERT IGNORE INTO timegroups_groups VALUES (1, 'Always');
INSERT IGNORE INTO timegroups_details VALUES (1, 1, '00:00-23:59|*|*|*');
INSERT IGNORE INTO timeconditions VALUES (1, 'Open', 1);
