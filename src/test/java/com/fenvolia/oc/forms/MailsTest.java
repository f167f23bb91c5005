/*
 * Sends mails built from a submitted contact form to a local GreenMail SMTP server and checks what
 * arrives. Setup starts the server and points the mail system properties at it. It then submits
 * the form with a name holding non-ASCII letters and markup characters, so each test sees how
 * text, format-string and template mails carry and escape that name. The builders take an existing
 * list or null and append to it, and send waits for every mail in the list.
 */
package com.fenvolia.oc.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvolia.example.ContactFormExample;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.mail.CmsHtmlMail;
import org.opencms.mail.CmsSimpleMail;
import org.springframework.mock.web.MockHttpServletRequest;

public class MailsTest {

	private static final List TOS = Arrays.asList(new String[] {"office@example.org", "boss@example.org"});

	private GreenMail smtp;
	private CmsJspActionElement jsp;
	private OCForm form;

	@Before
	public void startSmtpAndSubmitForm() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed again so GreenMail
		// can bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// mail.host and mail.smtp.port make the senders reach this server instead of a configured
		// host.
		System.setProperty("mail.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + port);
		jsp = SaveFormTest.submit(ContactFormExample.cmsObject(), "ann@example.org");
		((MockHttpServletRequest)jsp.getRequest()).setParameter("name", "S\u00f8ren \u00d6st <Lee> & co");
		form = OCForm.getInstance(jsp, "/example/contact.form.xml");
		form.collectValues(jsp.getRequest());
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	private MimeMessage[] send(List mails) throws Exception {
		OCFormUtils.sendEmails(mails, 1, 0);
		// Waits up to 5000 ms for as many mails as were sent and fails the test if fewer arrive.
		assertTrue(smtp.waitForIncomingEmail(5000, mails.size()));
		return smtp.getReceivedMessages();
	}

	/** The mail's first text, decoded by the charset it was sent with. */
	private static String text(MimeMessage mail) throws Exception {
		Object content = mail.getContent();
		if (content instanceof Multipart) {
			// An HTML mail arrives as multipart, so its text sits in the first body part.
			content = ((Multipart)content).getBodyPart(0).getContent();
		}
		return (String)content;
	}

	@Test
	public void labeledTextMailToEachRecipient() throws Exception {
		List mails = OCFormUtils.buildEmailsFromForm(null, form, "Contact form <noreply@example.org>", TOS, "Contact", null, null, jsp);
		// One mail is built per recipient, and they are received in the order of TOS.
		assertEquals(2, mails.size());
		assertTrue(mails.get(0) instanceof CmsSimpleMail);
		MimeMessage[] got = send(mails);
		assertEquals(2, got.length);
		assertEquals("office@example.org", ((InternetAddress)got[0].getAllRecipients()[0]).getAddress());
		assertEquals("boss@example.org", ((InternetAddress)got[1].getAllRecipients()[0]).getAddress());
		InternetAddress from = (InternetAddress)got[0].getFrom()[0];
		// The from string is split into a personal name and an address.
		assertEquals("Contact form", from.getPersonal());
		assertEquals("noreply@example.org", from.getAddress());
		assertEquals("Contact", got[0].getSubject());
		String body = text(got[0]);
		// Plain text labels are padded with dots, and the name goes in unescaped.
		assertTrue(body, body.indexOf("Name....: S\u00f8ren \u00d6st <Lee> & co") >= 0);
		assertTrue(body, body.indexOf("E-mail..: ann@example.org") >= 0);
	}

	@Test
	public void formatStringsPlainAndHtml() throws Exception {
		List mails = OCFormUtils.buildEmailsFromForm(null, form, "noreply@example.org", Collections.singletonList("office@example.org"),
				"Plain", "Dear ${name},\\nthanks for ${message}", null, jsp);
		// Passing the first list in appends to it, giving two mails; a format string starting with
		// <html> yields an HTML mail.
		mails = OCFormUtils.buildEmailsFromForm(mails, form, "noreply@example.org", Collections.singletonList("office@example.org"),
				"Html", "<html><b>${name}</b></html>", null, jsp);
		assertEquals(2, mails.size());
		assertTrue(mails.get(1) instanceof CmsHtmlMail);
		MimeMessage[] got = send(mails);
		// The two characters backslash and n in the format string became a line break, which is
		// sent as CRLF.
		assertEquals("Dear S\u00f8ren \u00d6st <Lee> & co,\r\nthanks for Hello", text(got[0]).trim());
		String html = GreenMailUtil.getBody(got[1]);
		assertTrue(html, html.indexOf("text/html") >= 0);
		// In HTML each value is escaped: ø becomes &#248;, Ö becomes &#214;, < becomes &lt; and &
		// becomes &amp;.
		assertTrue(html, html.indexOf("<html><b>S&#248;ren &#214;st &lt;Lee&gt; &amp; co</b></html>") >= 0);
	}

	@Test
	public void templatesDecideTheMailType() throws Exception {
		List mails = OCFormUtils.buildEmailsFromForm(null, form, "noreply@example.org", Collections.singletonList("office@example.org"),
				"Ftl", "type:ftl;mime:text/html", "/templates/mail.ftl", jsp);
		// The template config's mime text/html makes an HTML mail, while the XSL mail with config
		// {} is plain.
		assertTrue(mails.get(0) instanceof CmsHtmlMail);
		Map context = Collections.singletonMap("form", Collections.singletonMap("name", "B\u00f8"));
		// buildEmails takes its binding as an explicit map instead of the form, so form.name there
		// is Bø.
		mails = OCFormUtils.buildEmails(mails, "noreply@example.org", Collections.singletonList("office@example.org"),
				"Xsl", "{}", "/templates/mail.xsl", context, jsp);
		assertTrue(mails.get(1) instanceof CmsSimpleMail);
		MimeMessage[] got = send(mails);
		assertEquals("Hello S\u00f8ren \u00d6st <Lee> & co", text(got[0]).trim());
		assertEquals("Hello B\u00f8", text(got[1]).trim());
	}

	@Test
	public void malformedFromFails() throws Exception {
		try {
			// The from address is checked while building, so the failure comes before any sending.
			OCFormUtils.buildEmailsFromForm(null, form, "Contact <noreply@", TOS, "Contact", null, null, jsp);
			fail("malformed from");
		} catch (MessagingException e) {
		}
	}
}
