package gov.va.ccrs.fms.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsExecutorHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The reports with the executor's config, on the procedures of src/test/resources/schema.sql run
 * through the SQL Server stand-in.
 */
class DBUtil2Test {

	static final String VENDORS = "1ACME512\r\n2Globex\r\n3Initech640\r\n";
	static final String PAYMENTS = "1100.00\r\n37.25\r\n";

	CcrsConfigProperties conf;

	@BeforeEach
	void clearReports() throws Exception {
		conf = CcrsExecutorHost.load("stubs/config/executor.properties");
		Files.createDirectories(Paths.get((String) conf.getProperty("filePath")));
		Files.deleteIfExists(report("vendors"));
		Files.deleteIfExists(report("payments"));
	}

	Path report(String fileName) throws Exception {
		return Paths.get((String) conf.getProperty("filePath"),
				fileName + new SimpleDateFormat("MMddyyyy").format(new Date()) + ".txt");
	}

	@Test
	void getReportsWritesBothResultSetsToOneFile() throws Exception {
		DBUtil2.getReports("vendors_payments", "report.vendors", conf);

		assertEquals(VENDORS + PAYMENTS, Files.readString(report("vendors")));
	}

	@Test
	void getReportsWritesEachResultSetToItsOwnFile() throws Exception {
		DBUtil2.getReports("vendors_payments", "report.vendors", "report.payments", conf);
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertEquals(PAYMENTS, Files.readString(report("payments")));

		Files.delete(report("vendors"));
		Files.delete(report("payments"));
		DBUtil2.getReports(DBUtil2.getCallableStatement("vendors_payments"), "report.vendors", "report.payments");
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertEquals(PAYMENTS, Files.readString(report("payments")));
	}

	@Test
	void anEmptySecondResultSetWritesNoRows() throws Exception {
		DBUtil2.getReports("vendors_no_payments", "report.vendors", "report.payments", conf);
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertFalse(Files.exists(report("payments")));

		DBUtil2.getReports(DBUtil2.getCallableStatement("vendors_no_payments"), "report.vendors", "report.payments");
		assertEquals("", Files.readString(report("payments")));
	}
}
