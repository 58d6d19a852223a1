/*
 * Shared setup for the tests that need servers. Once per test class it loads config.properties
 * from the classpath, empties the SFTP root and recreates the configured remote folders under it,
 * then starts SFTP and SMTPS through StandIns. Before each test it empties every mailbox and the
 * local source folder, and after the class it stops both servers. Subclasses read settings from
 * conf, remote folders under root and received mail from smtp.
 */
package gov.va.ccrs;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import gov.va.ccrs.stubs.StandIns;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the SFTP and SMTP stand-ins of stubs/ from the sample config.properties, with the home
 * folder that the tests' JVM has as user.home, and a fresh SFTP root holding the configured folders.
 */
public abstract class StandInsTest {

	protected static Properties conf = new Properties();
	protected static Path root = Paths.get("target/standins/test-sftp");
	protected static SshServer sftp;
	protected static GreenMail smtp;

	@BeforeAll
	static void startStandIns() throws Exception {
		try (InputStream input = StandInsTest.class.getResourceAsStream("/config.properties")) {
			conf.load(input);
		}
		clear(root);
		// Each of these values is a path taken relative to root, which the SFTP server serves as
		// its top folder; a key missing from the file makes resolve fail.
		for (String folder : new String[] {"sftpTargetFolder", "sftpArchiveFolderPath", "sftpPath"})
			Files.createDirectories(root.resolve(conf.getProperty(folder)));
		// The known_hosts entry and the truststore are written under this home, so code under test
		// in the same JVM finds them through user.home.
		Path home = Paths.get(System.getProperty("user.home"));
		sftp = StandIns.startSftp(conf, home, root);
		smtp = StandIns.startSmtp(conf, home);
	}

	@BeforeEach
	void clearMailAndSourceFolder() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
		clear(Paths.get(conf.getProperty("sourceFolder")));
	}

	@AfterAll
	static void stopStandIns() throws Exception {
		sftp.stop();
		smtp.stop();
	}

	protected static void clear(Path folder) throws Exception {
		if (Files.exists(folder)) {
			try (Stream<Path> paths = Files.walk(folder)) {
				// Reverse order puts children before their parents, so each folder is already
				// empty when its delete runs.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		// Callers get an existing, empty folder whether or not it was there before.
		Files.createDirectories(folder);
	}

	protected static String[] list(Path folder) {
		// For a path that is not a directory, File.list gives null and Arrays.sort then throws a
		// NullPointerException.
		String[] names = folder.toFile().list();
		Arrays.sort(names);
		return names;
	}

	/** The addresses whose mailbox on the SMTP stand-in got mail, in order. */
	protected static List<String> recipients() {
		// A user counts once any message is stored in its mailbox, so BCC addresses show up even
		// though no header names them; the sort makes the order alphabetical, which the expected
		// lists in the tests follow.
		return smtp.getUserManager().listUser().stream()
				.filter(user -> smtp.findReceivedMessages(u -> u == user, mail -> true).count() > 0)
				.map(GreenMailUser::getEmail).sorted().collect(Collectors.toList());
	}
}
