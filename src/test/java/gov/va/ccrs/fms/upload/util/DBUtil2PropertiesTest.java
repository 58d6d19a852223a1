/*
 * Calls DBUtil2.getReport without a config object, then checks the file it writes under filePath
 * of config.properties and that no database session stays open.
 */
package gov.va.ccrs.fms.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The report with the sql.* settings of config.properties, when no config object was given.
 */
class DBUtil2PropertiesTest {

	@Test
	void getReportWritesTheProcedureRowsWithConfigPropertiesAndClosesItsSession() throws Exception {
		// The name is the first argument plus today's date as MMddyyyy plus .txt, so each day
		// writes its own file; any earlier file of today is deleted so the read sees only this
		// run.
		Path report = Paths.get(PropertiesHelper.getProperty("filePath"),
				"vendors" + new SimpleDateFormat("MMddyyyy").format(new Date()) + ".txt");
		Files.createDirectories(report.getParent());
		Files.deleteIfExists(report);
		// Counted before the call, so the check afterwards compares with the sessions that were
		// already open.
		long before = DBUtil2Test.sessions();

		DBUtil2.getReport("vendors", "report.vendors");

		assertEquals(DBUtil2Test.VENDORS, Files.readString(report));
		DBUtil2Test.assertSessionsBackTo(before);
	}
}
