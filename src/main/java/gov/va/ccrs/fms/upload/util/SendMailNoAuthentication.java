/*
 * Sends a fixed plain-text notification email over SMTP with JavaMail. The connection settings,
 * sender, recipients, subject and body sit in static fields. The static initializer fills them
 * first from PropertiesHelper keys, and withConfigObject can overwrite them later from a
 * CcrsConfigProperties object. Both loaders then rebuild the shared props through
 * setEmailServerProperties. notifyEmail reads the fields and props, so whichever loader ran last
 * decides what is sent and where.
 */
package gov.va.ccrs.fms.upload.util;

import gov.va.ccrs.helpers.LogHelper;
import gov.va.ccrs.interfaces.executor.CcrsConfigProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Level;

public class SendMailNoAuthentication {

	/**
	 * Settings shared by every send; each loader assigns all ten in turn, so a later
	 * withConfigObject replaces values the static initializer read.
	 */
	private static String _smtpHost;
	private static String _smtpSocketFactoryPort;
	private static String _smtpAuth;
	private static String _smtpPort;
	private static String _mailFrom;
	private static String _mailTo;
	private static String _mailToCC;
	private static String _mailToBCC;
	private static String _mailSubject;
	private static String _mailText;
	
	/**
	 * JavaMail session settings copied from the fields above; only setEmailServerProperties
	 * rebuilds them, so changing a field alone does not change the host or ports used.
	 */
	private static Properties props;
	
	/*
	 * Load mail settings through PropertiesHelper
	 */
	static {
		InputStream input = null;
		// If reading any key throws, the error is only logged and the class still loads with the
		// remaining fields, and props, left null.
		try {
			LogHelper.Log(Level.INFO, "Tryig to read mail properties using PropertiesHelper");
			_smtpHost = PropertiesHelper.getProperty("mail.smtp.host");
			_smtpSocketFactoryPort = PropertiesHelper.getProperty("mail.smtp.socketFactory.port");
			_smtpAuth = PropertiesHelper.getProperty("mail.smtp.auth");
			_smtpPort = PropertiesHelper.getProperty("mail.smtp.port");
			_mailFrom = PropertiesHelper.getProperty("mail.from");
			_mailTo = PropertiesHelper.getProperty("mail.to");
			_mailToCC = PropertiesHelper.getProperty("mail.to.cc");
			_mailToBCC = PropertiesHelper.getProperty("mail.to.bcc");
			_mailSubject = PropertiesHelper.getProperty("mail.upload.subject");
			_mailText = PropertiesHelper.getProperty("mail.upload.text");
			
			// Must run after the fields are read, because it copies their current values into
			// props.
			setEmailServerProperties();

		} catch (IOException ex) {
			LogHelper.Log(Level.ERROR, ex);
		}
		catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
		}
		finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}
	}

	public static void main(String args[]) {
		
		SendMailNoAuthentication.notifyEmail();
	}
	
	/**
	 * Properties extends Hashtable, whose put rejects null values, so a missing host, port or auth
	 * setting throws NullPointerException here, which the callers' catch-all logs.
	 */
	private static void setEmailServerProperties() {
		props = new Properties();
		props.put("mail.smtp.host",_smtpHost);
		props.put("mail.smtp.socketFactory.port", _smtpSocketFactoryPort);
		// The socket factory class and the STARTTLS flag are fixed here, not read from
		// configuration.
		props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.auth", _smtpAuth);
		props.put("mail.smtp.port",_smtpPort);
		props.put("mail.transport.protocol", "smtp");
	    props.put("mail.smtp.starttls.enable", "true");
	}
	

	/**
	 * Builds one message from the shared fields and sends it; a loader must have set props first.
	 */
	public static void notifyEmail() {
		// A new Session on each call, so that it takes the current settings.
		Session session = Session.getInstance(props);

		try {
			// Create a default MimeMessage object.
			Message message = new MimeMessage(session);
			// Set the "From" header field from the configured sender address.
			message.setFrom(new InternetAddress(_mailFrom));

			// Add the given addresses to the specified recipient type.
			message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(_mailTo));

			// CC and BCC are optional: a null setting leaves that header out.
			if (_mailToCC != null) {
				message.setRecipients(Message.RecipientType.CC,InternetAddress.parse(_mailToCC));
			}
			if (_mailToBCC != null) {
				message.setRecipients(Message.RecipientType.BCC,InternetAddress.parse(_mailToBCC));
			}
			// Set the "Subject" header field.
			message.setSubject(_mailSubject);
			// Sets the given String as this part's content, with a MIME type of "text/plain".
			message.setText(_mailText);
			// Send message
			Transport.send(message);
			System.out.println("Emails sent successfully");
		} catch (MessagingException e) {
			// Messaging failures such as a bad address or an SMTP error reach the caller
			// unchecked, unlike loader errors, which are only logged.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Overwrites every mail setting from the config object's camel-case keys and rebuilds props; a
	 * non-String value throws ClassCastException, which is logged and leaves later fields with
	 * their old values.
	 */
	public static void withConfigObject(CcrsConfigProperties conf)
	{
		InputStream input = null;
		
		try {
			LogHelper.Log(Level.INFO, "Tryig to read properties using ConfigObject");
			_smtpHost = (String) conf.getProperty("mailSmtpHost");
			_smtpSocketFactoryPort = (String) conf.getProperty("mailSmtpSocketFactoryPort");
			_smtpAuth = (String) conf.getProperty("mailSmtpAuth");
			_smtpPort = (String) conf.getProperty("mailSmtpPort");
			_mailFrom = (String) conf.getProperty("mailFrom");
			_mailTo = (String) conf.getProperty("mailTo");
			_mailToCC = (String) conf.getProperty("mailToCc");
			_mailToBCC = (String) conf.getProperty("mailToBcc");
			_mailSubject = (String) conf.getProperty("mailUploadSubject");
			_mailText = (String) conf.getProperty("mailUploadText");
			
			setEmailServerProperties();

		} catch (IOException ex) {
			LogHelper.Log(Level.ERROR, ex);
		}
		catch (Exception e) {
			LogHelper.Log(Level.ERROR, e);
		}
		finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogHelper.Log(Level.ERROR, e);
				}
			}
		}
	}
	
}
