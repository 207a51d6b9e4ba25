/*
 * Builds and sends one email over SMTP with JavaMail. The setters and addAttachment only record
 * values in fields, and nothing is checked or sent until send() reads them all at once. send()
 * writes the SMTP settings into the process-wide system properties and opens a session whose
 * authenticator hands back the stored username and password. It then builds either a single-part
 * message or a multipart message with the body first and each attachment after it. main turns
 * command-line flags into setter calls, can read the password and body from standard input, and
 * then calls send.
 */
package com.prirezo.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.util.ByteArrayDataSource;

public class SendEMail
{
	private String		smtpHost = null;
	private String		smtpPort = null;
	/**
	 * A value of zero or less means no timeout property is written. JavaMail reads these timeouts
	 * in milliseconds.
	 */
	private int			smtpConnectTimeout = 0;
	private int			smtpReadWriteTimeout = 0;
	/**
	 * Both SMTP switches default to true. send() always writes them as "true" or "false" strings.
	 */
	private boolean		smtpAuthenticationEnable = true;
	private boolean		smtpStartTLSEnable = true;
	private String		smtpUsername = null;
	private String		smtpPassword = null;
	private String		fromAddress = null;
	private String		toAddresses = null;
	private String		ccAddresses = null;
	private String		bccAddresses = null;
	private String		subject = null;
	private String		bodyText = null;
	private String		bodyFormat = null;
	/**
	 * Attachments become parts in the order they were added, after the body part.
	 */
	private LinkedList<Attachment>
						attachmentList = new LinkedList<Attachment>();
	private boolean		debug = false;

	/**
	 * One queued attachment. A non-null pathName makes it file-backed; otherwise byteArray and
	 * mimeType supply the content, and name becomes the filename the recipient sees.
	 */
	class Attachment {
		String name = "";
		String mimeType = "";
		String pathName = null;
		byte[] byteArray = null;
	}

	public void setSMTPHost(String smtpHost)
	{
		this.smtpHost = smtpHost;
		return;
	}

	public void setSMTPPort(String smtpPort)
	{
		this.smtpPort = smtpPort;
		return;
	}

	public void setSMTPConnectTimeout(int smtpConnectTimeout)
	{
		this.smtpConnectTimeout = smtpConnectTimeout;
		return;
	}

	public void setSMTPReadWriteTimeout(int smtpReadWriteTimeout)
	{
		this.smtpReadWriteTimeout = smtpReadWriteTimeout;
		return;
	}

	public void setSMTPAuthenticationEnable(boolean smtpAuthenticationEnable)
	{
		this.smtpAuthenticationEnable = smtpAuthenticationEnable;
		return;
	}

	public void setSMTPStartTLSEnable(boolean smtpStartTLSEnable)
	{
		this.smtpStartTLSEnable = smtpStartTLSEnable;
		return;
	}

	public void setSMTPUsername(String smtpUsername)
	{
		this.smtpUsername = smtpUsername;
		return;
	}

	public void setSMTPPassword(String smtpPassword)
	{
		this.smtpPassword = smtpPassword;
		return;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
		return;
	}

	public void setToAddresses(String toAddresses)
	{
		this.toAddresses = toAddresses;
		return;
	}

	public void setCCAddresses(String ccAddresses)
	{
		this.ccAddresses = ccAddresses;
		return;
	}

	public void setBCCAddresses(String bccAddresses)
	{
		this.bccAddresses = bccAddresses;
		return;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
		return;
	}

	public void setBodyText(String bodyText)
	{
		this.bodyText = bodyText;
		return;
	}

	public void setBodyFormat(String bodyFormat)
	{
		this.bodyFormat = bodyFormat;
		return;
	}

	/**
	 * Leaves mimeType empty, so the type is decided by FileDataSource from the file when send()
	 * runs; the file is not opened until then.
	 */
	public void addAttachment(String attachmentName, String attachmentPathName)
	{
		Attachment attachment = new Attachment();
		attachment.name = attachmentName;
		attachment.pathName = attachmentPathName;
		attachmentList.add(attachment);
		return;
	}

	public void addAttachment(String attachmentName, String mimeType, byte[] attachmentByteArray)
	{
		Attachment attachment = new Attachment();
		attachment.name = attachmentName;
		attachment.mimeType = mimeType;
		// A missing type is inferred from the name's extension, ignoring case, so "Scan.JPEG"
		// gives "image/jpeg" and "data.bin" gives "application/octet-stream". In this case
		// attachmentName must not be null.
		if (attachment.mimeType == null || attachment.mimeType.isEmpty())
		{
			String attachmentNameUpperCase = attachmentName.toUpperCase();
			if (attachmentNameUpperCase.endsWith(".PDF"))
				attachment.mimeType = "application/pdf";
			else if (attachmentNameUpperCase.endsWith(".JPG") || attachmentNameUpperCase.endsWith(".JPEG"))
				attachment.mimeType = "image/jpeg";
			else if (attachmentNameUpperCase.endsWith(".GIF"))
				attachment.mimeType = "image/gif";
			else if (attachmentNameUpperCase.endsWith(".PNG"))
				attachment.mimeType = "image/png";
			else
				attachment.mimeType = "application/octet-stream";
		}
		attachment.byteArray = attachmentByteArray;
		attachmentList.add(attachment);
		return;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
		return;
	}

	public void send() throws AddressException, MessagingException, Exception
	{
		// These are the JVM-wide system properties. A port or timeout put by an earlier send in
		// the same process stays in place when the matching field is later null or zero.
		Properties properties = System.getProperties();

		// The host is the only setting checked before the session and message are built.
		if (smtpHost == null || smtpHost.isEmpty())
			throw new Exception("SMTP Host must be specified");
		properties.put("mail.smtp.host", smtpHost);

		if (smtpPort != null)
			properties.put("mail.smtp.port", smtpPort);

		if (smtpConnectTimeout > 0)
			properties.put("mail.smtp.connectiontimeout", Integer.toString(smtpConnectTimeout));

		if (smtpReadWriteTimeout > 0)
			properties.put("mail.smtp.timeout", Integer.toString(smtpReadWriteTimeout));

		properties.put("mail.smtp.auth", smtpAuthenticationEnable ? "true" : "false");

		properties.put("mail.smtp.starttls.enable", smtpStartTLSEnable ? "true" : "false");

		// The authenticator reads smtpUsername and smtpPassword when the server asks for
		// credentials, not when the session is created.
		Session session = Session.getInstance(properties, new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(smtpUsername, smtpPassword);
			}
		});
		session.setDebug(debug);

		Message message = new MimeMessage(session);

		if (fromAddress != null && !fromAddress.isEmpty())
			message.setFrom(new InternetAddress(fromAddress));

		if (toAddresses != null && !toAddresses.isEmpty())
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddresses));
		else
			throw new Exception("To Addresses must be specified");
		if (ccAddresses != null && !ccAddresses.isEmpty())
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddresses));
		if (bccAddresses != null && !bccAddresses.isEmpty())
			message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddresses));

		// Becomes true if there is a non-empty subject, a non-empty body text or at least one
		// attachment. It is checked only after the whole message is assembled, so an empty message
		// fails before Transport.send.
		boolean bodyPresent = false;
		if (subject != null && !subject.isEmpty())
		{
			message.setSubject(subject);
			bodyPresent = true;
		}
		else
			message.setSubject("");

		String text;
		if (bodyText != null && !bodyText.isEmpty())
		{
			text = bodyText;
			bodyPresent = true;
		}
		else
			text = "";

		String type;
		// Only the exact lower-case string "html" selects HTML; null, "HTML" or any other value
		// gives plain text.
		if (bodyFormat != null && bodyFormat.equals("html"))
			type = "html";
		else
			type = "plain";

		// With no attachments, the text becomes the whole message content. Otherwise it is wrapped
		// as the first part of a multipart.
		if (attachmentList.isEmpty())
		{
			((MimePart) message).setText(text, "UTF-8", type);
		}
		else
		{
			Multipart	multipart = new MimeMultipart();

			MimeBodyPart bodyPart = new MimeBodyPart();
			bodyPart.setText(text, "UTF-8", type);
			multipart.addBodyPart(bodyPart);

			for (Attachment attachment : attachmentList)
			{
				bodyPart = new MimeBodyPart();

				DataSource source;
				// A path takes precedence over a byte array; an attachment built by the byte-array
				// overload has a null path.
				if (attachment.pathName != null)
				{
					source = new FileDataSource(attachment.pathName);
				}
				else
				{
					source = new ByteArrayDataSource(attachment.byteArray, attachment.mimeType);
				}
				bodyPart.setDataHandler(new DataHandler(source));

				bodyPart.setFileName(attachment.name);
				multipart.addBodyPart(bodyPart);

				bodyPresent = true;
			}

			message.setContent(multipart);
		}

		if (!bodyPresent)
			throw new Exception("Subject or Body must be specified");

		Transport.send(message);
	}

	/**
	 * Runs one send from command-line flags of the form -name=value, plus three bare flags.
	 */
	public static void main(String[] args) throws AddressException, MessagingException, IOException, Exception
	{
		SendEMail sendEMail = new SendEMail();
		boolean smtpPasswordFromStdIn = false;
		boolean bodyTextFromStdIn = false;
		int i = 0;
		String arg;
		while (i < args.length)
		{
			arg = args[i];
			if (arg != null)
			{
				// Each substring offset equals the length of its flag prefix ("-smtpHost=" is 10
				// characters), so renaming a flag needs a matching offset. For the boolean flags,
				// any value other than the exact string "true" gives false. Null arguments are
				// skipped, and an unknown argument stops the run with an exception.
				if (arg.startsWith("-smtpHost="))
					sendEMail.setSMTPHost(arg.substring(10));
				else if (arg.startsWith("-smtpPort="))
					sendEMail.setSMTPPort(arg.substring(10));
				else if (arg.startsWith("-smtpConnectTimeout="))
					sendEMail.setSMTPConnectTimeout(Integer.parseInt(arg.substring(20)));
				else if (arg.startsWith("-smtpReadWriteTimeout="))
					sendEMail.setSMTPReadWriteTimeout(Integer.parseInt(arg.substring(22)));
				else if (arg.startsWith("-smtpAuthenticationEnable="))
					sendEMail.setSMTPAuthenticationEnable(arg.substring(26).equals("true"));
				else if (arg.startsWith("-smtpStartTLSEnable="))
					sendEMail.setSMTPStartTLSEnable(arg.substring(20).equals("true"));
				else if (arg.startsWith("-smtpUsername="))
					sendEMail.setSMTPUsername(arg.substring(14));
				else if (arg.startsWith("-smtpPassword="))
					sendEMail.setSMTPPassword(arg.substring(14));
				else if (arg.equals("-smtpPasswordFromStdIn"))
					smtpPasswordFromStdIn = true;
				else if (arg.startsWith("-fromAddress="))
					sendEMail.setFromAddress(arg.substring(13));
				else if (arg.startsWith("-toAddresses="))
					sendEMail.setToAddresses(arg.substring(13));
				else if (arg.startsWith("-ccAddresses="))
					sendEMail.setCCAddresses(arg.substring(13));
				else if (arg.startsWith("-bccAddresses="))
					sendEMail.setBCCAddresses(arg.substring(14));
				else if (arg.startsWith("-subject="))
					sendEMail.setSubject(arg.substring(9));
				else if (arg.startsWith("-bodyText="))
					sendEMail.setBodyText(arg.substring(10));
				else if (arg.equals("-bodyTextFromStdIn"))
					bodyTextFromStdIn = true;
				else if (arg.startsWith("-bodyFormat="))
					sendEMail.setBodyFormat(arg.substring(12));
				else if (arg.startsWith("-attachmentPathName="))
				{
					/*
					 * Format is pathName[:attachmentName]; the attachment name is stripped of any directory part.
					 */
					String attachmentPathName = arg.substring(20);
					// Everything after the first ':' is the name and everything before it the
					// path. Any directory part is then cut from the name, so "/tmp/out/r.pdf"
					// gives path "/tmp/out/r.pdf" and name "r.pdf".
					String attachmentName = attachmentPathName;
					int offset = attachmentPathName.indexOf(":");
					if (offset != -1)
					{
						attachmentName = attachmentPathName.substring(offset + 1);
						attachmentPathName = attachmentPathName.substring(0, offset);
					}
					offset = attachmentName.lastIndexOf("/");
					if (offset != -1)
						attachmentName = attachmentName.substring(offset + 1);
					offset = attachmentName.lastIndexOf("\\");
					if (offset != -1)
						attachmentName = attachmentName.substring(offset + 1);
					sendEMail.addAttachment(attachmentName, attachmentPathName);
				}
				else if (arg.equals("-debug"))
					sendEMail.setDebug(true);
				else
					throw new Exception("Invalid argument - " + arg);
			}
			i++;
		}

		// The password is read first as a single line, and the body then takes every remaining
		// line. So when both flags are given, the password must be the first line of standard
		// input.
		if (smtpPasswordFromStdIn || bodyTextFromStdIn)
		{
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

			if (smtpPasswordFromStdIn)
			{
				arg = stdin.readLine();
				sendEMail.setSMTPPassword(arg);
			}

			if (bodyTextFromStdIn)
			{
				StringBuffer   bodyText = new StringBuffer();

				// readLine drops line endings, so "\n" is added back after every line, including
				// the last. Two input lines "a" and "b" give "a\nb\n".
				while ((arg = stdin.readLine()) != null)
				{
					bodyText.append(arg);
					bodyText.append("\n");
				}

				sendEMail.setBodyText(bodyText.toString());
			}
		}

		// Called only after all arguments and standard input have been read, so flags can appear
		// in any order.
		sendEMail.send();
	}
}
