/*
 * Renders a FreeMarker template: the source comes from readTemplate, is compiled under a new
 * Configuration on each call, and is filled with the binding as its data model straight into the
 * writer.
 */
package com.fenvolia.fm.templating;

import com.fenvolia.oc.templating.A_OCTemplateEngine;
import com.fenvolia.oc.templating.OCTemplateEngineFactory;
import com.fenvolia.templating.TemplatingException;

import java.io.StringReader;
import java.io.Writer;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * Renders a FreeMarker template from the VFS with the binding as its data model.
 */
public class FMTemplateEngine extends A_OCTemplateEngine {

	public void process(Map binding, Writer writer) throws TemplatingException {
		String source = readTemplate();
		try {
			// The configured template entry is used only as the template's name, and a missing
			// entry gives a null name; the text itself is the string read above.
			Template t = new Template(getConfiguration().optString(OCTemplateEngineFactory.TEF_CONFIG_TEMPLATE, null), new StringReader(source), new Configuration(Configuration.VERSION_2_3_32));
			t.process(binding, writer);
		} catch (Exception e) {
			// Parse and render failures of any kind reach callers as one TemplatingException.
			throw new TemplatingException("Failed to process FreeMarker template", e);
		}
	}
}
