/*
 * Checks SendMail three ways against the SMTPS server of StandInsTest: its main with
 * config.properties, notifyEmail after withConfigObject with the executor config, and notifyEmail
 * of an Email built here. Expected recipient lists are alphabetical, as recipients() returns them.
 */
package gov.va.ccrs.fms.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.icegreen.greenmail.util.GreenMailUtil;

import gov.va.ccrs.StandInsTest;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsExecutorHost;

import java.util.Arrays;
import java.util.Collections;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/**
 * The authenticated mail: from config.properties, from the executor's config, and of a given Email.
 */
class SendMailTest extends StandInsTest {

	@Test
	void notifyEmailSendsTheConfiguredMailThenTheExecutorsTexts() throws Exception {
		SendMail.main(new String[0]);

		// The cc and bcc addresses of config.properties also get mail; the list is sorted, not in
		// to, cc, bcc order.
		assertEquals(Arrays.asList(conf.getProperty("mail.to.bcc"), conf.getProperty("mail.to.cc"),
				conf.getProperty("mail.to")), recipients());
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals(conf.getProperty("mail.subject"), mail.getSubject());
		assertEquals(conf.getProperty("mail.text"), GreenMailUtil.getBody(mail));

		smtp.purgeEmailFromAllMailboxes();
		CcrsConfigProperties executorConf = CcrsExecutorHost.load("stubs/config/executor.properties");
		// Only login, mailTo and mailSubject are set here; the expected recipients show cc and bcc
		// still coming from config.properties rather than the executor config.
		executorConf.setProperty("mailSmtpAuth", "true");
		executorConf.setProperty("mailTo", "executor@va.test");
		executorConf.setProperty("mailSubject", "Sent with the executor's settings");
		SendMail.withConfigObject(executorConf);
		SendMail.notifyEmail();
		assertEquals("Sent with the executor's settings", smtp.getReceivedMessages()[0].getSubject());
		assertEquals(Arrays.asList("executor@va.test", conf.getProperty("mail.to.bcc"), conf.getProperty("mail.to.cc")),
				recipients());
	}

	/**
	 * Builds a message without cc or bcc, logging in as the user of config.properties, so that
	 * only the password differs between calls.
	 */
	static Email email(String password) {
		Email email = new Email();
		email.setUserName(conf.getProperty("mail.username"));
		email.setPassword(password);
		email.setFrom("reports@va.test");
		email.setTo("ops@va.test");
		email.setSubject("Report ready");
		email.setBodyText("See the report folder.");
		return email;
	}

	@Test
	void notifyEmailOfAnEmailSendsToItsOwnRecipientsOnlyWithItsOwnLogin() throws Exception {
		SendMail.notifyEmail(email(conf.getProperty("mail.password")));

		assertEquals(Collections.singletonList("ops@va.test"), recipients());
		assertEquals("Report ready", smtp.getReceivedMessages()[0].getSubject());

		// With a wrong password the login fails and nothing is stored, so the count stays 1, and
		// no exception reaches the test.
		SendMail.notifyEmail(email("wrong"));
		assertEquals(1, smtp.getReceivedMessages().length);
	}
}
