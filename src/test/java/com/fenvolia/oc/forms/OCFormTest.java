/*
 * Loads forms from the test VFS and checks the rendered HTML, the locale choice, the cache and the
 * failures. getInstance takes either a page action element, whose request gives the locale, or a
 * bare CmsObject. Both read through a cache that rereads a file only once its modification date is
 * after the cached read.
 */
package com.fenvolia.oc.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvolia.Fixtures;
import com.fenvolia.example.ContactFormExample;
import com.fenvolia.oc.OCCache;
import com.fenvolia.oc.OCCachedXmlDocument;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opencms.file.CmsObject;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.main.CmsException;
import org.springframework.mock.web.MockHttpServletRequest;

public class OCFormTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String form(String label) {
		// A minimal form with one text field a, whose label is the marker the cache test looks
		// for.
		return "<form><fields><text><name>a</name><label>" + label + "</label></text></fields><layout/></form>";
	}

	private static CmsJspActionElement page(CmsObject cms, Locale locale) {
		MockHttpServletRequest request = ContactFormExample.request("/forms/page.jsp");
		// The page overload of getInstance picks the form's language from the request's preferred
		// locale.
		request.addPreferredLocale(locale);
		return ContactFormExample.actionElement(cms, request);
	}

	@Test
	public void formFromTheVfsInTheRequestsLocale() throws Exception {
		OCForm form = OCForm.getInstance(page(ContactFormExample.cmsObject(), new Locale("da")), "/forms/allfields.form.xml");
		assertEquals("da", form.getLocale());
		assertTrue(form.toHTML().indexOf("<label for=\"name\">Navn</label>") >= 0);
		// Without a page there is no request locale, and the label comes out in English.
		form = OCForm.getInstance(ContactFormExample.cmsObject(), "/forms/allfields.form.xml");
		assertTrue(form.toHTML().indexOf("<label for=\"name\">Name</label>") >= 0);
	}

	@Test
	public void selectorRenders() throws Exception {
		String html = OCForm.getInstance(ContactFormExample.cmsObject(), "/forms/selectors.form.xml").toHTML();
		// A file selector renders as a text input plus a link that opens a tree window on the site
		// root, with a folder button.
		assertTrue(html, html.indexOf("<input type=\"text\" name=\"file\" id=\"file\" class=\"text\">"
				+ "<a href=\"#\" onclick=\"javascript:openTreeWin('pick',  'file', document, false, '/sites/default');\" title=\"Find\">"
				+ "<span unselectable=\"on\"><img src=\"/system/workplace/resources/buttons/folder.png\" alt=\"Find\"></span></a>") >= 0);
		// A date field gets a calendar button with the id trigger_ plus the field name, and the
		// setup script below ties that button to the field.
		assertTrue(html, html.indexOf("<img id=\"trigger_when\" src=\"/system/workplace/resources/buttons/calendar.png\"") >= 0);
		assertTrue(html, html.indexOf("inputField:\"when\",\nifFormat:\"%Y-%m-%d %H:%M\",\nbutton:\"trigger_when\"") >= 0);
	}

	@Test
	public void cachedUntilTheFileChanges() throws Exception {
		File vfs = tmp.newFolder();
		CmsObject cms = new CmsObject(vfs, ContactFormExample.SITE_ROOT);
		long past = System.currentTimeMillis() - 60000;
		Fixtures.write(vfs, "/cached/a.form.xml", form("First"), past);
		CmsJspActionElement jsp = page(cms, Locale.ENGLISH);
		assertTrue(OCForm.getInstance(jsp, "/cached/a.form.xml").toHTML().indexOf("First") >= 0);
		assertTrue(OCForm.getInstance(cms, "/cached/a.form.xml").toHTML().indexOf("First") >= 0);
		OCCache cache = OCCache.getAppInstance(jsp);
		// The cache is one per application: another page gives the same object.
		assertSame(cache, OCCache.getAppInstance(page(cms, Locale.ENGLISH)));
		Object doc = OCCachedXmlDocument.getCachedXmlDocument(cache, jsp, "/cached/a.form.xml");
		// A repeated lookup returns the same document object until the file changes.
		assertSame(doc, OCCachedXmlDocument.getCachedXmlDocument(cache, jsp, "/cached/a.form.xml"));

		// new contents dated before the cached read are not looked at
		Fixtures.write(vfs, "/cached/a.form.xml", form("Second"), past);
		// Both overloads of getInstance see the old label.
		assertTrue(OCForm.getInstance(jsp, "/cached/a.form.xml").toHTML().indexOf("First") >= 0);
		assertTrue(OCForm.getInstance(cms, "/cached/a.form.xml").toHTML().indexOf("First") >= 0);

		// a change after the read is picked up
		Fixtures.write(vfs, "/cached/a.form.xml", form("Third"), System.currentTimeMillis() + 60000);
		assertTrue(OCForm.getInstance(jsp, "/cached/a.form.xml").toHTML().indexOf("Third") >= 0);
		assertTrue(OCForm.getInstance(cms, "/cached/a.form.xml").toHTML().indexOf("Third") >= 0);
		// The changed file replaced the cached document with a new object.
		assertNotSame(doc, OCCachedXmlDocument.getCachedXmlDocument(cache, jsp, "/cached/a.form.xml"));
	}

	@Test
	public void missingOrBrokenFiles() throws Exception {
		CmsObject cms = ContactFormExample.cmsObject();
		try {
			// Both overloads report a missing file as CmsException.
			OCForm.getInstance(page(cms, Locale.ENGLISH), "/forms/missing.form.xml");
			fail("missing file");
		} catch (CmsException e) {
		}
		try {
			OCForm.getInstance(cms, "/forms/missing.form.xml");
			fail("missing file");
		} catch (CmsException e) {
		}
		File vfs = tmp.newFolder();
		Fixtures.write(vfs, "/broken.form.xml", "<form><fields>", System.currentTimeMillis());
		try {
			// Unclosed XML is wrapped in a CmsException whose cause is the parser's SAXException.
			OCForm.getInstance(page(new CmsObject(vfs, ContactFormExample.SITE_ROOT), Locale.ENGLISH), "/broken.form.xml");
			fail("broken file");
		} catch (CmsException e) {
			assertTrue(e.getCause() instanceof org.xml.sax.SAXException);
		}
	}
}
