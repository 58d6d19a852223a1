/*
 * Sends one plain-text email through JavaMail, using SMTP settings held in static fields. The
 * static block fills the fields from PropertiesHelper's dotted keys on first use and builds the
 * shared props. withConfigObject then overwrites them from camelCase config keys, except the CC
 * and BCC lists, which keep their earlier values. It must run before notifyEmail() for its
 * settings to apply. notifyEmail(Email) takes sender, recipients and credentials from its argument
 * but still uses the shared props for the server.
 */
package gov.va.ccrs.fms.upload.util;

import gov.va.ccrs.helpers.LogHelper;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Level;

public class SendMail
{
	/**
	 * Values shared by notifyEmail(); each is null when its key is missing.
	 */
	private static String _smtpHost;
	private static String _smtpSocketFactoryPort;
	private static String _smtpAuth;
	private static String _smtpPort;

	private static String _mailUserName;
	private static String _mailPassword;
	private static String _mailFrom;
	private static String _mailTo;
	private static String _mailToCC;
	private static String _mailToBCC;
	private static String _mailSubject;
	private static String _mailText;

	/**
	 * Server settings handed to every new Session by both notifyEmail overloads.
	 */
	private static Properties props;

	/**
	 * Runs once, when the class is first used. Errors are logged and not rethrown, so the class
	 * still loads, but fields after the failing read stay null, and props stays unset if
	 * setEmailServerProperties is not reached.
	 */
	static
	{

		InputStream input = null;
		try
		{
			LogHelper.Log(Level.INFO, "Tryig to read properties using PropertiesHelper");
			_smtpHost =  PropertiesHelper.getProperty("mail.smtp.host");
			_smtpSocketFactoryPort = PropertiesHelper.getProperty("mail.smtp.socketFactory.port");
			_smtpAuth = PropertiesHelper.getProperty("mail.smtp.auth");
			_smtpPort = PropertiesHelper.getProperty("mail.smtp.port");
			_mailUserName = PropertiesHelper.getProperty("mail.username");
			_mailPassword = PropertiesHelper.getProperty("mail.password");
			_mailFrom = PropertiesHelper.getProperty("mail.from");
			_mailTo = PropertiesHelper.getProperty("mail.to");
			_mailToCC = PropertiesHelper.getProperty("mail.to.cc");
			_mailToBCC = PropertiesHelper.getProperty("mail.to.bcc");
			_mailSubject = PropertiesHelper.getProperty("mail.subject");
			_mailText = PropertiesHelper.getProperty("mail.text");

			setEmailServerProperties();

		}
		catch (IOException ex)
		{
			LogHelper.Log(Level.ERROR, ex);
		}
		catch (Exception e)
		{
			LogHelper.Log(Level.ERROR, e);
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}

	}

	/**
	 * Properties, as a Hashtable, rejects null values, so a missing host, socket factory port,
	 * auth or port setting makes this throw. The SSL socket factory and STARTTLS are always
	 * switched on.
	 */
	private static void setEmailServerProperties()
	{
		props = new Properties();
		props.put("mail.smtp.host", _smtpHost);
		props.put("mail.smtp.socketFactory.port", _smtpSocketFactoryPort);
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.auth", _smtpAuth);
		props.put("mail.smtp.port", _smtpPort);
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.starttls.enable", "true");
	}

	/**
	 * Sends with the settings read in the static block.
	 */
	public static void main(String [] args)
	{
		notifyEmail();
	}

	/**
	 * Any failure is logged and not rethrown, so the caller cannot tell whether the mail was sent.
	 */
	public static void notifyEmail(Email email)
	{

		Session session = null;
		// The session asks this authenticator for credentials when the props enable SMTP
		// authentication.
		Authenticator auth = new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(email.getUserName(), email.getPassword());
			}
		};

		// A new Session is made on each call, so it always reflects the current props.
		session = Session.getInstance(props, auth);

		try
		{
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(email.getFrom()));
			// InternetAddress.parse accepts a comma-separated list and yields one recipient per
			// entry.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email.getTo()));
			// The CC and BCC headers are set only when a list is given.
			if (email.getToCC() != null)
			{
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(email.getToCC()));
			}
			if (email.getToBCC() != null)
			{
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(email.getToBCC()));
			}
			message.setSubject(email.getSubject());
			message.setText(email.getBodyText());

			Transport.send(message);

			LogHelper.Log(Level.INFO, "Emails sent successfully");
		}
		catch (Exception e)
		{
			LogHelper.Log(Level.ERROR, e);
		}
	}

	/**
	 * Uses the static fields. A MessagingException is rethrown unchecked, which
	 * FMSFileTransferUpload.main catches and logs.
	 */
	public static void notifyEmail()
	{
		Session session = null;
		Authenticator auth = new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(_mailUserName, _mailPassword);
			}
		};

		session = Session.getInstance(props, auth);

		try
		{
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(_mailFrom));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(_mailTo));
			if (_mailToCC != null)
			{
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(_mailToCC));
			}
			if (_mailToBCC != null)
			{
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(_mailToBCC));
			}

			message.setSubject(_mailSubject);
			message.setText(_mailText);

			Transport.send(message);

			System.out.println("Emails sent successfully");
		}
		catch (MessagingException e)
		{
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * Reads the camelCase keys from conf into the shared fields. Errors are logged, not thrown,
	 * and leave the fields read so far in place.
	 */
	public static void withConfigObject(CcrsConfigProperties conf){

		InputStream input = null;
		try
		{
			LogHelper.Log(Level.INFO, "Tryig to read properties using PropertiesHelper");
			_smtpHost =  (String) conf.getProperty ("mailSmtpHost");
			_smtpSocketFactoryPort = (String) conf.getProperty("mailSmtpSocketFactoryPort");
			_smtpAuth = (String) conf.getProperty("mailSmtpAuth");
			_smtpPort = (String) conf.getProperty("mailSmtpPort");
			_mailUserName = (String) conf.getProperty("mailUsername");
			_mailPassword = (String) conf.getProperty("mailPassword");
			_mailFrom = (String) conf.getProperty("mailFrom");
			_mailTo = (String) conf.getProperty("mailTo");
			_mailSubject = (String) conf.getProperty("mailSubject");
			_mailText = (String) conf.getProperty("mailText");

			// props holds copies of the old values, so it is rebuilt for the new fields to reach
			// the next Session.
			setEmailServerProperties();
		}
		catch (IOException ex)
		{
			LogHelper.Log(Level.ERROR, ex);
		}

		catch (Exception e)
		{
			LogHelper.Log(Level.ERROR, e);
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}


	}

}
