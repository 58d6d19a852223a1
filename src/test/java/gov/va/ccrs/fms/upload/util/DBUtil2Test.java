/*
 * Runs the DBUtil2 report methods on MariaDB procedures, reached through the SQL Server driver of
 * stubs, with settings from stubs/config/executor.properties. Before each test today's report
 * files are deleted. After each call the tests compare the files with the expected rows and count
 * the sessions on MariaDB to see that the connection was closed. The cases are both result sets in
 * one file, one file per result set, a repeat on the same day, a statement passed in by the
 * caller, and an empty second result set.
 */
package gov.va.ccrs.fms.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsExecutorHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The reports with the executor's config, on the procedures of src/test/resources/schema.sql run
 * through the SQL Server stand-in.
 */
class DBUtil2Test {

	/**
	 * Each row's values follow one another with no separator, and each line ends with \r\n.
	 */
	static final String VENDORS = "1ACME512\r\n2Globex\r\n3Initech640\r\n";
	/**
	 * The rows of the second result set, in the same format.
	 */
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

	/** The sessions open on the MariaDB behind the SQL Server stand-in. */
	static long sessions() throws Exception {
		// Connects to MariaDB directly as root, bypassing the SQL Server driver; this connection
		// is itself counted, equally before and after.
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/?user=root");
				ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST")) {
			count.next();
			return count.getLong(1);
		}
	}

	/** A closed session may take a moment to leave the server's list. */
	static void assertSessionsBackTo(long before) throws Exception {
		// Polls at most 20 times, 100 ms apart, so about 2 seconds at most pass before the final
		// assertion.
		for (int i = 0; i < 20 && sessions() > before; i++)
			Thread.sleep(100);
		assertEquals(before, sessions());
	}

	@Test
	void getReportsWritesBothResultSetsToOneFileAndClosesItsSession() throws Exception {
		long before = sessions();
		DBUtil2.getReports("vendors_payments", "report.vendors", conf);

		// With one file name, both result sets go into the vendors file, vendors rows first.
		assertEquals(VENDORS + PAYMENTS, Files.readString(report("vendors")));
		assertSessionsBackTo(before);
	}

	@Test
	void getReportsWritesEachResultSetToItsOwnFileOncePerRun() throws Exception {
		long before = sessions();
		DBUtil2.getReports("vendors_payments", "report.vendors", "report.payments", conf);
		// A repeat on the same day leaves the files with a single copy of the rows, so the second
		// run does not add to them.
		DBUtil2.getReports("vendors_payments", "report.vendors", "report.payments", conf);
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertEquals(PAYMENTS, Files.readString(report("payments")));
		assertSessionsBackTo(before);

		Files.delete(report("vendors"));
		Files.delete(report("payments"));
		// Here the test gets the statement itself and passes it in, instead of a procedure name
		// and conf.
		CallableStatement statement = DBUtil2.getCallableStatement("vendors_payments");
		DBUtil2.getReports(statement, "report.vendors", "report.payments");
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertEquals(PAYMENTS, Files.readString(report("payments")));
		// try-with-resources closes the statement's connection after the check. Com_call_procedure
		// counts the CALLs on this session, and 1 shows that the procedure ran once for both
		// files.
		try (Connection connection = statement.getConnection();
				ResultSet calls = connection.createStatement().executeQuery("SHOW SESSION STATUS LIKE 'Com_call_procedure'")) {
			calls.next();
			assertEquals(1, calls.getInt(2));
		}
	}

	@Test
	void anEmptySecondResultSetWritesNoRows() throws Exception {
		// With conf, an empty second result set produces no payments file at all.
		DBUtil2.getReports("vendors_no_payments", "report.vendors", "report.payments", conf);
		assertEquals(VENDORS, Files.readString(report("vendors")));
		assertFalse(Files.exists(report("payments")));

		DBUtil2.getReports(DBUtil2.getCallableStatement("vendors_no_payments"), "report.vendors", "report.payments");
		// Given a statement instead, the payments file is created but left empty.
		assertEquals("", Files.readString(report("payments")));
	}
}
