/*
 * Runs FMSFileTransferUpload.main with the settings of config.properties against the servers of
 * StandInsTest, then checks the remote target and archive folders, the source folder and the mail.
 */
package gov.va.ccrs.fms.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.ccrs.StandInsTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * The standalone upload: settings of config.properties, then the authenticated notice of SendMail.
 */
class FMSFileTransferUploadTest extends StandInsTest {

	@Test
	void mainUploadsMatchingFilesToTargetAndArchiveRemovesThemFromSourceAndMails() throws Exception {
		Path source = Paths.get(conf.getProperty("sourceFolder"));
		Files.writeString(source.resolve("a.txt"), "a");
		Files.writeString(source.resolve("B.TXT"), "b");
		Files.writeString(source.resolve("c.csv"), "c");

		FMSFileTransferUpload.main(new String[0]);

		// Both .txt and .TXT are uploaded while c.csv stays, so the extension match ignores case;
		// the order is that of Arrays.sort, where upper case comes before lower case.
		String[] uploaded = {"B.TXT", "a.txt"};
		assertArrayEquals(uploaded, list(root.resolve(conf.getProperty("sftpTargetFolder"))));
		assertArrayEquals(uploaded, list(root.resolve(conf.getProperty("sftpArchiveFolderPath"))));
		assertArrayEquals(new String[] {"c.csv"}, list(source));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(3, mails.length);
		assertEquals(conf.getProperty("mail.subject"), mails[0].getSubject());
	}
}
