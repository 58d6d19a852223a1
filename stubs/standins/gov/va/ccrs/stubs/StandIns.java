package gov.va.ccrs.stubs;

import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-ins for the servers that the jobs talk to and that can't be had here, set up from a
 * config.properties: an SFTP server (Apache MINA SSHD) at sftpServer:sftpServerPort that logs in
 * sftpUser/sftpPassword and serves one root folder, and an SMTPS server (GreenMail) at
 * mail.smtp.host:mail.smtp.port that takes mail with the login mail.username/mail.password or
 * without one, and prints each copy it delivers.
 * The SFTP host key goes to home/.ssh/known_hosts and the SMTPS certificate to
 * home/truststore.jks, so the jobs run with -Duser.home=home -Djavax.net.ssl.trustStore=home/truststore.jks.
 * Usage: StandIns config.properties home sftpRoot (runs until stopped)
 */
public class StandIns {

	public static SshServer startSftp(Properties conf, Path home, Path root) throws Exception {
		String host = conf.getProperty("sftpServer");
		int port = Integer.parseInt(conf.getProperty("sftpServerPort"));
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm("EC");

		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost(host);
		sftp.setPort(port);
		sftp.setKeyPairProvider(hostKey);
		sftp.setPasswordAuthenticator((user, password, session) -> user.equals(conf.getProperty("sftpUser"))
				&& password.equals(conf.getProperty("sftpPassword")));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		Files.createDirectories(root);
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
		sftp.start();

		Files.createDirectories(home.resolve(".ssh"));
		Files.writeString(home.resolve(".ssh").resolve("known_hosts"), "[" + host + "]:" + port + " "
				+ PublicKeyEntry.toString(hostKey.loadKeys(null).iterator().next().getPublic()) + "\n");
		return sftp;
	}

	public static GreenMail startSmtp(Properties conf, Path home) throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(conf.getProperty("mail.smtp.port")),
				conf.getProperty("mail.smtp.host"), ServerSetup.PROTOCOL_SMTPS));
		smtp.start();
		smtp.setUser(conf.getProperty("mail.username"), conf.getProperty("mail.password"));
		MessageDeliveryHandler deliver = smtp.getUserManager().getMessageDeliveryHandler();
		smtp.getUserManager().setMessageDeliveryHandler((msg, recipient) -> {
			MimeMessage mail = msg.getMessage();
			System.out.println("SMTP stand-in: mail for " + recipient.getEmail()
					+ (msg.getAuthenticationState() == null ? " (no login)" : " (logged in)")
					+ "\n  From: " + mail.getHeader("From", ",") + "\n  To: " + mail.getHeader("To", ",")
					+ "\n  Cc: " + mail.getHeader("Cc", ",") + "\n  Subject: " + mail.getSubject()
					+ "\n  Body: " + GreenMailUtil.getBody(mail));
			return deliver.handle(msg, recipient);
		});

		KeyStore keys = ((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore();
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("smtp", keys.getCertificate(keys.aliases().nextElement()));
		Files.createDirectories(home);
		try (OutputStream out = Files.newOutputStream(home.resolve("truststore.jks"))) {
			trust.store(out, "changeit".toCharArray());
		}
		return smtp;
	}

	public static void main(String[] args) throws Exception {
		Properties conf = new Properties();
		try (InputStream input = new FileInputStream(args[0])) {
			conf.load(input);
		}
		startSftp(conf, Paths.get(args[1]), Paths.get(args[2]));
		startSmtp(conf, Paths.get(args[1]));
		System.out.println("SFTP stand-in on " + conf.getProperty("sftpServerPort") + ", SMTPS stand-in on "
				+ conf.getProperty("mail.smtp.port") + "; stop with Ctrl-C");
		Thread.currentThread().join();
	}
}
