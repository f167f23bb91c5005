/*
 * Checks how OCTemplateEngineFactory chooses a template engine from a config string and the
 * template's file ending, and that each engine renders the same binding. Configs come either as
 * JSON or as key:value pairs separated by semicolons.
 */
package com.fenvolia.oc.templating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvolia.example.ContactFormExample;
import com.fenvolia.fm.templating.FMTemplateEngine;
import com.fenvolia.templating.A_TemplateEngine;
import com.fenvolia.templating.TemplatingException;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.opencms.jsp.CmsJspActionElement;

public class TemplatesTest {

	/**
	 * One page action element shared by all tests, built once when the class loads.
	 */
	private static final CmsJspActionElement JSP = ContactFormExample.actionElement(ContactFormExample.cmsObject(),
			ContactFormExample.request("/forms/page.jsp"));

	/** The binding a form's values give: {form: {name, topics}, site}. */
	private static Map binding() {
		Map form = new HashMap();
		form.put("name", "Ann");
		form.put("topics", Arrays.asList(new String[] {"news", "offers"}));
		Map binding = new HashMap();
		binding.put("form", form);
		binding.put("site", "fenvolia");
		return binding;
	}

	private static String render(String template, String config, Class engine) throws Exception {
		A_TemplateEngine te = OCTemplateEngineFactory.templateEngine(JSP, template, config);
		assertEquals(engine, te.getClass());
		// The factory copies the template path into the engine's configuration under the key
		// template.
		assertEquals(template, te.getConfiguration().getString("template"));
		StringWriter out = new StringWriter();
		te.process(binding(), out);
		return out.toString().trim();
	}

	@Test
	public void enginesChosenByConfigurationOrName() throws Exception {
		// type:ftl picks FreeMarker and the engine key xslt picks XSLT; in the next two lines only
		// the endings .ftl and .xsl decide.
		assertEquals("Hello Ann [news] [offers]", render("/templates/mail.ftl", "type:ftl;mime:text/html", FMTemplateEngine.class));
		assertEquals("Hello Ann [news] [offers]", render("/templates/mail.xsl", "{\"engine\":\"xslt\"}", XSLTTemplateEngine.class));
		assertEquals("Hello Ann [news] [offers]", render("/templates/mail.ftl", "{\"mime\":\"text/plain\"}", FMTemplateEngine.class));
		assertEquals("Hello Ann [news] [offers]", render("/templates/mail.xsl", "mime:text/plain", XSLTTemplateEngine.class));
		// type:macro picks OCTemplateEngine, which fills in site as well as form.name.
		assertEquals("Hello Ann from fenvolia", render("/templates/mail.txt", "type:macro", OCTemplateEngine.class));
		// type:freemarker is accepted too, and the mime entry is kept in the configuration.
		assertEquals("text/html", OCTemplateEngineFactory.templateEngine(JSP, "/templates/mail.ftl", "type:freemarker;mime:text/html")
				.getConfiguration().getString("mime"));
	}

	@Test
	public void unknownEnginesAndMissingTemplates() throws Exception {
		// An unknown type, or a .txt template with no type, finds no engine and raises
		// ClassNotFoundException.
		String[][] unknown = {{"/templates/mail.txt", "type:nope"}, {"/templates/mail.txt", "{}"}, {"/templates/mail.txt", "mime:text/html"}};
		for (int i = 0; i < unknown.length; i++) {
			try {
				OCTemplateEngineFactory.templateEngine(JSP, unknown[i][0], unknown[i][1]);
				fail(unknown[i][1]);
			} catch (ClassNotFoundException e) {
			}
		}
		String[] missing = {"/templates/missing.ftl", "/templates/missing.xsl"};
		for (int i = 0; i < missing.length; i++) {
			try {
				// For a missing template the engine fails with TemplatingException, whether on
				// creation or on processing.
				OCTemplateEngineFactory.templateEngine(JSP, missing[i], "{}").process(binding(), new StringWriter());
				fail(missing[i]);
			} catch (TemplatingException e) {
			}
		}
	}
}
