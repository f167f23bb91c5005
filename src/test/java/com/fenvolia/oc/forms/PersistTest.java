/*
 * Checks how a submitted form is persisted: either through a class named in a JSON config, or by
 * including a JSP that gets the form and the config as request attributes. Recorder logs its calls
 * into a static list, and Page captures what an included JSP would see, so the tests can assert
 * call order and cleanup. A further test checks how a property format string is expanded into a
 * map.
 */
package com.fenvolia.oc.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvolia.example.ContactFormExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.opencms.jsp.CmsJspActionElement;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

public class PersistTest {

	/**
	 * Shared by every Recorder instance, because the persister is created from its class name;
	 * tests clear it before use.
	 */
	static List calls = new ArrayList();

	public static class Recorder implements I_PersistFormToRecord {
		public void init(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) {
			// The config here is the parsed JSON string given to persistFormToRecord, so table
			// reads t.
			calls.add("init " + config.getString("table"));
		}
		public void persist(com.fenvolia.forms.Form form, JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) {
			calls.add("persist " + form.getFieldValue("name"));
		}
		public void finish(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) {
			calls.add("finish");
		}
	}

	/** A page whose include records the request attributes the included jsp sees. */
	static class Page extends MockPageContext {
		Object form, config;
		Page(MockHttpServletRequest request) {
			super(ContactFormExample.SERVLET_CONTEXT, request, new MockHttpServletResponse());
		}
		/**
		 * Instead of running a JSP, this records the two request attributes as they stand during
		 * the include, along with the included path.
		 */
		public void include(String path) {
			form = getAttribute(PersistViaJsp.formAttributeName, REQUEST_SCOPE);
			config = getAttribute(PersistViaJsp.configAttributeName, REQUEST_SCOPE);
			((MockHttpServletResponse)getResponse()).setIncludedUrl(path);
		}
	}

	private static OCForm form(CmsJspActionElement jsp) throws Exception {
		OCForm form = OCForm.getInstance(jsp, "/example/contact.form.xml");
		form.collectValues(jsp.getRequest());
		return form;
	}

	@Test
	public void persistsThroughAClassOrAJsp() throws Exception {
		CmsJspActionElement jsp = SaveFormTest.submit(ContactFormExample.cmsObject(), "ann@example.org");
		calls.clear();
		OCFormUtils.persistFormToRecord(form(jsp), "{\"class\":\"" + Recorder.class.getName() + "\",\"table\":\"t\",\"jsp\":\"/x.jsp\"}", jsp);
		// With a class named, its three methods run once each in the order init, persist, finish,
		// and the name reaches persist unescaped.
		assertEquals(Arrays.asList(new String[] {"init t", "persist Ann <Lee> & co", "finish"}), calls);

		MockHttpServletRequest request = (MockHttpServletRequest)jsp.getRequest();
		Page page = new Page(request);
		jsp = ContactFormExample.actionElement(ContactFormExample.cmsObject(), request, page);
		OCForm form = form(jsp);
		// With only a jsp, that page is included with the form and the parsed config set as
		// request attributes.
		OCFormUtils.persistFormToRecord(form, "{\"jsp\":\"/persist/save.jsp\"}", jsp);
		assertEquals("/persist/save.jsp", ((MockHttpServletResponse)page.getResponse()).getIncludedUrl());
		assertSame(form, page.form);
		assertEquals("/persist/save.jsp", ((JSONObject)page.config).getString("jsp"));
		// Both attributes are removed again after the include.
		assertNull(request.getAttribute(PersistViaJsp.formAttributeName));
		assertNull(request.getAttribute(PersistViaJsp.configAttributeName));
	}

	@Test
	public void noClassAndNoJspFails() throws Exception {
		CmsJspActionElement jsp = SaveFormTest.submit(ContactFormExample.cmsObject(), "ann@example.org");
		// A config with neither a class nor a jsp, and one naming a class that cannot be loaded,
		// both raise PersistFormToRecordException.
		String[] configs = {"{\"table\":\"t\"}", "{\"class\":\"com.fenvolia.NoSuchPersister\"}"};
		for (int i = 0; i < configs.length; i++) {
			try {
				OCFormUtils.persistFormToRecord(form(jsp), configs[i], jsp);
				fail(configs[i]);
			} catch (PersistFormToRecordException e) {
			}
		}
	}

	@Test
	public void formatStringExpandedFromProperties() {
		CmsJspActionElement jsp = ContactFormExample.actionElement(ContactFormExample.cmsObject(), ContactFormExample.request("/forms/page.jsp"));
		// Entries are split on ; into key and value, and values on , into an array. Each ${name}
		// is replaced by the page's property, and an unset one stays literal, so cc keeps
		// ${unset}.
		Map m = OCFormUtils.mapFromPropertyExpandedFormatString(jsp, "to:${mail_to},x@example.org;subject:${mail_subject};cc:${unset}");
		assertTrue(Arrays.equals(new String[] {"office@example.org", "x@example.org"}, (String[])m.get("to")));
		assertTrue(Arrays.equals(new String[] {"Contact"}, (String[])m.get("subject")));
		assertTrue(Arrays.equals(new String[] {"${unset}"}, (String[])m.get("cc")));
		// An empty format string gives null, not an empty map.
		assertNull(OCFormUtils.mapFromPropertyExpandedFormatString(jsp, ""));
	}
}
