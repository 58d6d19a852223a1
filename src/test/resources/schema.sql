-- Test schema for the DBUtil2 report jobs: DBUtil2 calls [dbo].[proc], so the procedures live in
-- database dbo. Loaded into the machine's MariaDB by .ci/run.
CREATE DATABASE IF NOT EXISTS dbo;
USE dbo;

CREATE OR REPLACE TABLE vendor (id INT PRIMARY KEY, name VARCHAR(20), station VARCHAR(10));
INSERT INTO vendor VALUES (1, 'ACME', '512'), (2, 'Globex', NULL), (3, 'Initech', '640');

CREATE OR REPLACE TABLE payment (id INT PRIMARY KEY, vendor_id INT, amount VARCHAR(10));
INSERT INTO payment VALUES (10, 1, '100.00'), (11, 3, '7.25');

DELIMITER //
-- one result set
CREATE OR REPLACE PROCEDURE vendors()
BEGIN
	SELECT id, name, station FROM vendor ORDER BY id;
END//

-- two result sets, a NULL in the first
CREATE OR REPLACE PROCEDURE vendors_payments()
BEGIN
	SELECT id, name, station FROM vendor ORDER BY id;
	SELECT vendor_id, amount FROM payment ORDER BY id;
END//

-- two result sets, the second empty
CREATE OR REPLACE PROCEDURE vendors_no_payments()
BEGIN
	SELECT id, name, station FROM vendor ORDER BY id;
	SELECT vendor_id, amount FROM payment WHERE vendor_id = 2;
END//
DELIMITER ;
