-- STAND-IN: the cdr table of the collector database that the call statistics read.
CREATE TABLE IF NOT EXISTS cdr (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, _type VARCHAR(20), _date DATETIME);
