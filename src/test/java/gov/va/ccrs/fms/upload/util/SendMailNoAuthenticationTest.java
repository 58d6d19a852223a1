/*
 * Sends the upload notice through SendMailNoAuthentication with the executor config minus cc and
 * bcc, then checks that only the mailTo address got mail, under the mailUploadSubject subject.
 */
package gov.va.ccrs.fms.upload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.ccrs.StandInsTest;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;
import gov.va.ccrs.interfaces.executor.CcrsExecutorHost;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The upload notice without login, from the executor's config with neither cc nor bcc.
 */
class SendMailNoAuthenticationTest extends StandInsTest {

	@Test
	void notifyEmailSendsTheUploadNoticeToToOnlyWhenCcAndBccAreUnset() throws Exception {
		CcrsConfigProperties executorConf = CcrsExecutorHost.load("stubs/config/executor.properties");
		// The map keeps the key with a null value, which reads back as null just like a missing
		// key.
		executorConf.setProperty("mailToCc", null);
		executorConf.setProperty("mailToBcc", null);

		// The config is handed over first, because notifyEmail takes no arguments.
		SendMailNoAuthentication.withConfigObject(executorConf);
		SendMailNoAuthentication.notifyEmail();

		assertEquals(Collections.singletonList(executorConf.getProperty("mailTo")), recipients());
		assertEquals(executorConf.getProperty("mailUploadSubject"), smtp.getReceivedMessages()[0].getSubject());
	}
}
