/*
 * Holds the parts of a plain-text e-mail and sends it through the SMTP host given at construction.
 * The constructor stores the values and turns a null copy list into an empty one. send builds a
 * MIME message on a new session each call and hands it to Transport. It logs any messaging failure
 * and rethrows it unchecked.
 */
package esac.archive.pla.sl.web.util;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * A plain-text e-mail sent through an SMTP host.
 */
public class EmailMessage {

	private static final Logger LOG = Logger.getLogger(EmailMessage.class);

	private final String smtpHost;
	private final String from;
	private final List<String> to;
	private final List<String> cc;
	private final String subject;
	private final String body;

	/**
	 * @param smtpHost SMTP host
	 * @param from sender
	 * @param to recipients
	 * @param cc copies, or null
	 * @param subject subject
	 * @param body text
	 */
	public EmailMessage(final String smtpHost, final String from, final List<String> to, final List<String> cc, final String subject,
			final String body) {
		this.smtpHost = smtpHost;
		this.from = from;
		this.to = to;
		// An empty list lets send loop over the copy addresses without a null check.
		this.cc = cc == null ? Collections.<String>emptyList() : cc;
		this.subject = subject;
		this.body = body;
	}

	/** Sends the message. */
	public void send() {
		final Properties properties = new Properties();
		// Only the host property is set; every other session setting keeps its JavaMail default.
		properties.put("mail.smtp.host", smtpHost);
		try {
			final MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress(from));
			for (String address : to) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
			}
			for (String address : cc) {
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(address));
			}
			message.setSubject(subject);
			message.setText(body);
			Transport.send(message);
		} catch (MessagingException e) {
			// The subject and recipient list are logged so the failed message can be identified.
			LOG.error("[send] cannot send '" + subject + "' to " + to, e);
			// The error is rethrown unchecked, so callers need no throws clause but still see the
			// failure.
			throw new IllegalStateException(e);
		}
	}
}
