/*
 * Runs FMSFileTransferUpload.run with settings that CcrsExecutorHost loads from
 * stubs/config/executor.properties, against the servers of StandInsTest. One test checks that a
 * run with "va-daily" uploads and mails, while a run with no arguments uploads and sends no new
 * mail. The other checks that a wrong SFTP password ends in code -1, with the source file kept and
 * no mail sent.
 */
package gov.va.ccrs.fms.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.ccrs.StandInsTest;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsExecutorHost;
import gov.va.ccrs.interfaces.executor.exception.CcrsInterfaceExecutionException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The upload as the executor runs it, with the sample executor settings: the notice without login
 * only for a first argument starting with "va", and code -1 on failure.
 */
class FMSFileTransferUploadRunTest extends StandInsTest {

	@Test
	void runUploadsAndSendsTheNoticeOnlyForVa() throws Exception {
		CcrsConfigProperties executorConf = CcrsExecutorHost.load("stubs/config/executor.properties");
		Path source = Paths.get(conf.getProperty("sourceFolder"));
		Files.writeString(source.resolve("x.txt"), "x");

		assertEquals("Completed", new FMSFileTransferUpload().run(new String[] {"va-daily"}, executorConf));
		// GreenMail stores one copy per recipient mailbox, so 3 means the notice reached three
		// addresses.
		assertEquals(3, smtp.getReceivedMessages().length);
		assertEquals(executorConf.getProperty("mailUploadSubject"), smtp.getReceivedMessages()[0].getSubject());

		Files.writeString(source.resolve("y.txt"), "y");
		// With no arguments there is no first argument starting with "va", so no notice goes and
		// the count stays at 3 from the first run.
		assertEquals("Completed", new FMSFileTransferUpload().run(new String[0], executorConf));
		// x.txt from the first run is still in the target, and y.txt is added beside it.
		assertArrayEquals(new String[] {"x.txt", "y.txt"}, list(root.resolve(conf.getProperty("sftpTargetFolder"))));
		assertEquals(0, list(source).length);
		assertEquals(3, smtp.getReceivedMessages().length);
	}

	@Test
	void runFailsWithCodeMinusOneWhenTheUploadFails() throws Exception {
		CcrsConfigProperties executorConf = CcrsExecutorHost.load("stubs/config/executor.properties");
		// Only the SFTP login is broken, so the failure comes from the upload step.
		executorConf.setProperty("sftpPassword", "wrong");
		Path source = Paths.get(conf.getProperty("sourceFolder"));
		Files.writeString(source.resolve("z.txt"), "z");

		CcrsInterfaceExecutionException ex = assertThrows(CcrsInterfaceExecutionException.class,
				() -> new FMSFileTransferUpload().run(new String[] {"va"}, executorConf));
		assertEquals(-1, ex.getCode());
		// Even with "va" as first argument, the file stays in source and no mail is sent when the
		// upload fails.
		assertArrayEquals(new String[] {"z.txt"}, list(source));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
