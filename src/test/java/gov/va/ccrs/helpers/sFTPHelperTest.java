/*
 * Writes a config.properties beside the compiled sFTPHelper class, with targetFolder set to
 * target/run/download-beside, loads the class so it reads that file, then deletes the file. The
 * test puts a .zip and a .txt in the remote folder and a stale file in the local target, then
 * calls getsFTPFiles twice. The first call leaves only the .zip locally and in the archive. The
 * second finds no .zip left and fails, with a FileNotFoundException as cause.
 */
package gov.va.ccrs.helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gov.va.ccrs.StandInsTest;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The download: matching remote files to the emptied local target folder, then into the remote
 * archive, with the settings of a config.properties beside sFTPHelper's classes folder, which wins
 * over the one on the classpath.
 */
class sFTPHelperTest extends StandInsTest {

	static Path target = Paths.get("target/run/download-beside");

	@BeforeAll
	static void loadConfigBesideTheClasses() throws Exception {
		Properties beside = new Properties();
		beside.putAll(conf);
		beside.setProperty("targetFolder", target.toString());
		// The code source location of sFTPHelper is its classes folder here, so the file lands
		// beside the class.
		Path file = Paths.get(sFTPHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolve("config.properties");
		try (OutputStream out = Files.newOutputStream(file)) {
			beside.store(out, null);
		}
		try {
			// Class.forName initializes the class, so its static setup runs now, while the file
			// exists; finally deletes the file even if that setup throws.
			Class.forName(sFTPHelper.class.getName());
		} finally {
			Files.delete(file);
		}
	}

	@Test
	void getsFTPFilesDownloadsAndArchivesMatchingFilesAndFailsWhenNoneIsLeft() throws Exception {
		Path remote = root.resolve(conf.getProperty("sftpPath"));
		Files.writeString(remote.resolve("f1.zip"), "1");
		Files.writeString(remote.resolve("f2.txt"), "2");
		clear(target);
		// A stale local file, expected to be gone after the download empties the target.
		Files.writeString(target.resolve("old.zip"), "old");

		sFTPHelper.getsFTPFiles();

		assertArrayEquals(new String[] {"f1.zip"}, list(target));
		assertArrayEquals(new String[] {"f2.txt"}, list(remote));
		assertArrayEquals(new String[] {"f1.zip"}, list(root.resolve(conf.getProperty("sftpArchiveFolderPath"))));
		Exception ex = assertThrows(Exception.class, sFTPHelper::getsFTPFiles);
		assertInstanceOf(FileNotFoundException.class, ex.getCause());
	}
}
