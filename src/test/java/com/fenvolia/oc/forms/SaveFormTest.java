/*
 * Saves a submitted contact form as a database record through entity files and reads it back by
 * email. submit builds the shared submission that the other form tests reuse. saved runs collect,
 * save and a fetch that expects exactly one row, so each save must use an email no other save has.
 * The tests cover audit fields, sequential ids and the uuid, random and none ident schemes on a
 * form_saves table that is recreated once per class.
 */
package com.fenvolia.oc.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolia.Fixtures;
import com.fenvolia.example.ContactFormExample;
import com.fenvolia.oc.records.OCRecordFactory;
import com.fenvolia.records.GenericClause;
import com.fenvolia.records.I_Record;
import com.fenvolia.records.RecordFactory;

import java.sql.Timestamp;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencms.file.CmsObject;
import org.opencms.jsp.CmsJspActionElement;
import org.springframework.mock.web.MockHttpServletRequest;

public class SaveFormTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createTables() throws Exception {
		ContactFormExample.createTable();
		// Recreated empty on each run so that rows from earlier runs cannot break the one-row
		// check.
		ContactFormExample.execute("drop table if exists form_saves");
		ContactFormExample.execute("create table form_saves (id varchar(64) primary key, name varchar(255), email varchar(255))");
	}

	/** The contact form, submitted by user ann from client.example. */
	public static CmsJspActionElement submit(CmsObject cms, String email) {
		MockHttpServletRequest request = ContactFormExample.request("/example/contact.jsp");
		// The remote user and host feed the creator and lastIp audit fields checked below.
		request.setRemoteUser("ann");
		request.setRemoteHost("client.example");
		request.addParameter("__submit", "true");
		request.addParameter("name", "Ann <Lee> & co");
		request.addParameter("email", email);
		request.addParameter("message", "Hello");
		return ContactFormExample.actionElement(cms, request);
	}

	private static I_Record saved(CmsObject cms, String entityFile, String email) throws Exception {
		CmsJspActionElement jsp = submit(cms, email);
		OCForm form = OCForm.getInstance(jsp, "/example/contact.form.xml");
		form.collectValues(jsp.getRequest());
		OCFormUtils.saveFormToRecord(form, entityFile, jsp);
		// Registers or looks up the factory for this entity file, which then fetches the row just
		// saved by its email.
		RecordFactory factory = OCRecordFactory.registerFactory(cms, entityFile);
		List rows = factory.fetchRecords(new GenericClause(factory, "email", "=", email));
		assertEquals(1, rows.size());
		return (I_Record)rows.get(0);
	}

	@Test
	public void savesAFormAsANewRecordWithAuditFields() throws Exception {
		CmsObject cms = ContactFormExample.cmsObject();
		// Set two seconds back, so the creationDate check still holds if the stored time is
		// slightly earlier than now; the value also makes the email unique per run.
		long before = System.currentTimeMillis() - 2000;
		String email = "ann." + before + "@example.org";
		I_Record r = saved(cms, "/example/contact.rec.xml", email);
		assertEquals("Ann <Lee> & co", r.valueForKey("name"));
		assertEquals("Hello", r.valueForKey("message"));
		assertEquals("ann", r.valueForKey("creator"));
		assertEquals("client.example", r.valueForKey("lastIp"));
		assertTrue(((Timestamp)r.valueForKey("creationDate")).getTime() >= before);
		// sequence: the next save takes the next id
		I_Record next = saved(cms, "/example/contact.rec.xml", "next." + email);
		assertEquals(r.intValueForKey("id") + 1, next.intValueForKey("id"));
	}

	private static String entity(String scheme, String ident) {
		// One field is named after the ident and stored in the id column. When the ident is email,
		// no separate email field is added, so the email itself becomes the key.
		return "<entity><name>save_" + scheme + "</name><class>com.fenvolia.records.MapRecord</class><table>form_saves</table>"
				+ "<ident scheme=\"" + scheme + "\">" + ident + "</ident><fields>"
				+ "<field><name>" + ident + "</name><column>id</column><type>String</type></field>"
				+ "<field><name>name</name><column>name</column><type>String</type></field>"
				+ (ident.equals("email") ? "" : "<field><name>email</name><column>email</column><type>String</type></field>")
				+ "</fields></entity>";
	}

	@Test
	public void identSchemes() throws Exception {
		// The form definition is copied into the temporary VFS so the CmsObject rooted there can
		// load it.
		Fixtures.write(tmp.getRoot(), "/example/contact.form.xml", new String(java.nio.file.Files.readAllBytes(
				new java.io.File(Fixtures.VFS, "example/contact.form.xml").toPath()), "UTF-8"), System.currentTimeMillis());
		String[] schemes = {"uuid", "random", "none"};
		// uuid gives lowercase hex in 8-4-4-4-12 groups with dashes, random gives 36 hex
		// characters without dashes, and none keeps the submitted email.
		String[] idPatterns = {"[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", "[0-9a-f]{36}", "none@example.org"};
		CmsObject cms = new CmsObject(tmp.getRoot(), ContactFormExample.SITE_ROOT);
		for (int i = 0; i < schemes.length; i++) {
			String ident = schemes[i].equals("none") ? "email" : "id";
			Fixtures.write(tmp.getRoot(), "/" + schemes[i] + ".rec.xml", entity(schemes[i], ident), System.currentTimeMillis());
			I_Record r = saved(cms, "/" + schemes[i] + ".rec.xml", schemes[i] + "@example.org");
			String id = (String)r.valueForKey(ident);
			assertTrue(schemes[i] + ": " + id, id.matches(idPatterns[i]));
		}
	}
}
