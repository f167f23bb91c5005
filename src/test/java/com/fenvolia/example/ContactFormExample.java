/*
 * Runs one contact form request from the command line. cmsObject opens the VFS folder, and
 * actionElement puts that object into a mock request and builds the page's action element from it.
 * registerPool runs at most once per run and must come before execute, which reaches the database
 * only through the pooling driver's URL. main checks the request, renders or validates the form,
 * and only for a valid submission creates the table, saves the record and sends the mail.
 */
package com.fenvolia.example;

import com.fenvolia.oc.forms.OCForm;
import com.fenvolia.oc.forms.OCFormUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.PageContext;

import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDriver;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.opencms.file.CmsObject;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.jsp.CmsJspBean;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * One request of a contact form, as a JSP page in OpenCms makes it, with the host's part done
 * here: the VFS folder, the CmsObject in the request, the servlet objects, the JDBC pool and the
 * mail settings. Without arguments it prints the form's HTML; with name=value arguments it
 * submits them, prints the errors or saves the record and sends the mails.
 */
public class ContactFormExample {
	public static final String SITE_ROOT = "/sites/default";
	public static final String POOL_NAME = "opencms:default";
	/**
	 * Every request and page context share this one context, so application-scope attributes last
	 * for the whole run.
	 */
	public static final MockServletContext SERVLET_CONTEXT = new MockServletContext();
	/**
	 * The property fenvolia.vfs replaces the folder; the default is relative to the working
	 * directory.
	 */
	public static final File VFS = new File(System.getProperty("fenvolia.vfs", "src/test/resources/vfs"));

	/**
	 * Set only after a registration succeeds, so a failed attempt is tried again on the next call.
	 */
	private static boolean poolRegistered = false;

	public static CmsObject cmsObject() {
		return new CmsObject(VFS, SITE_ROOT);
	}

	/** The page's action element, with the CmsObject handed over through the request. */
	public static CmsJspActionElement actionElement(CmsObject cms, MockHttpServletRequest request, PageContext page) {
		// Set before the action element is built from this request.
		request.setAttribute(CmsJspBean.CMS_OBJECT_ATTRIBUTE, cms);
		// The cast requires a MockHttpServletResponse in the page, which the overload below
		// supplies.
		return new CmsJspActionElement(page, request, (MockHttpServletResponse)page.getResponse());
	}

	public static CmsJspActionElement actionElement(CmsObject cms, MockHttpServletRequest request) {
		// Each call gets its own page context and response.
		return actionElement(cms, request, new MockPageContext(SERVLET_CONTEXT, request, new MockHttpServletResponse()));
	}

	public static MockHttpServletRequest request(String uri) {
		// Every request is a POST; whether it counts as a submission depends only on its
		// parameters.
		return new MockHttpServletRequest(SERVLET_CONTEXT, "POST", uri);
	}

	/** Registers the pool opencms:default on the MariaDB the fenvolia.db settings name. */
	public static synchronized void registerPool() throws Exception {
		// Later calls return here, so the pool name is registered once per run.
		if (poolRegistered) return;
		DriverManagerConnectionFactory cf = new DriverManagerConnectionFactory(
				System.getProperty("fenvolia.db.url", "jdbc:mariadb://localhost:3306/fenvolia"),
				System.getProperty("fenvolia.db.user", "fenvolia"),
				System.getProperty("fenvolia.db.password", "fenvolia"));
		// The null passes no JMX name.
		PoolableConnectionFactory pcf = new PoolableConnectionFactory(cf, null);
		GenericObjectPool pool = new GenericObjectPool(pcf);
		// The factory and the pool refer to each other; the factory's connections need the pool to
		// go back to when closed.
		pcf.setPool(pool);
		// Loading the class registers the pooling driver with DriverManager, so getDriver below
		// can find it.
		Class.forName("org.apache.commons.dbcp2.PoolingDriver");
		((PoolingDriver)DriverManager.getDriver("jdbc:apache:commons:dbcp:")).registerPool(POOL_NAME, pool);
		poolRegistered = true;
	}

	public static void execute(String sql) throws Exception {
		// The URL is the pooling driver's prefix plus the pool name; closing in finally hands the
		// connection back to the pool.
		Connection con = DriverManager.getConnection("jdbc:apache:commons:dbcp:" + POOL_NAME);
		try {
			con.createStatement().execute(sql);
		} finally {
			con.close();
		}
	}

	/** The pool, and the table of contact.rec.xml when missing. */
	public static void createTable() throws Exception {
		registerPool();
		// Can run on every submission, since an existing table is left as it is.
		execute("create table if not exists contact_message (id int primary key, name varchar(255), email varchar(255),"
				+ " message text, creator varchar(255), creation_date timestamp null, last_ip varchar(64))");
	}

	public static void main(String[] args) throws Exception {
		// Mail goes to localhost unless mail.host is set, and that value is printed at the end.
		if (System.getProperty("mail.host") == null) System.setProperty("mail.host", "localhost");
		MockHttpServletRequest request = request("/example/contact.jsp");
		request.setRemoteUser("guest");
		for (int i = 0; i < args.length; i++) {
			// Each argument is split at its first equals sign, so name=a=b gives name and a=b; an
			// argument without one makes indexOf -1 and substring throws.
			int eq = args[i].indexOf("=");
			request.addParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		// __submit is the check field; with no arguments it is missing, and the form is only
		// rendered.
		if (args.length > 0) request.addParameter("__submit", "true");
		CmsJspActionElement cms = actionElement(cmsObject(), request);

		OCForm form = OCForm.getInstance(cms, "/example/contact.form.xml");
		if (!form.isSubmitted(request)) {
			System.out.println(form.toHTML());
			return;
		}
		form.collectValues(request);
		// validateValues returns how many fields failed; above zero, each message is printed and
		// the database is never touched.
		if (form.validateValues() > 0) {
			for (Iterator it = form.collectErrorMessages().iterator(); it.hasNext();) System.out.println(it.next());
			return;
		}
		// The pool is registered only here, so rendering and invalid submissions need no database.
		createTable();
		OCFormUtils.saveFormToRecord(form, "/example/contact.rec.xml", cms);
		System.out.println("Saved the message in contact_message");
		// The subject is built from the submitted name value.
		List mails = OCFormUtils.buildEmailsFromForm(null, form, "Contact form <noreply@localhost>",
				Collections.singletonList("office@localhost"), "Contact from " + form.getFieldValue("name"), null, null, cms);
		OCFormUtils.sendEmails(mails, 50, 0);
		System.out.println("Sent " + mails.size() + " mail to office@localhost through " + System.getProperty("mail.host"));
	}
}
