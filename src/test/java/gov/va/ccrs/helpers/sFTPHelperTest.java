package gov.va.ccrs.helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.ccrs.StandInsTest;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The download: matching remote files to the emptied local target folder, then into the remote
 * archive.
 */
class sFTPHelperTest extends StandInsTest {

	@Test
	void getsFTPFilesDownloadsAndArchivesMatchingFilesAndFailsWhenNoneIsLeft() throws Exception {
		Path remote = root.resolve(conf.getProperty("sftpPath"));
		Files.writeString(remote.resolve("f1.zip"), "1");
		Files.writeString(remote.resolve("f2.txt"), "2");
		Path target = Paths.get(conf.getProperty("targetFolder"));
		clear(target);
		Files.writeString(target.resolve("old.zip"), "old");

		sFTPHelper.getsFTPFiles();

		assertArrayEquals(new String[] {"f1.zip"}, list(target));
		assertArrayEquals(new String[] {"f2.txt"}, list(remote));
		assertArrayEquals(new String[] {"f1.zip"}, list(root.resolve(conf.getProperty("sftpArchiveFolderPath"))));
		Exception ex = assertThrows(Exception.class, sFTPHelper::getsFTPFiles);
		assertInstanceOf(FileNotFoundException.class, ex.getCause());
	}
}
