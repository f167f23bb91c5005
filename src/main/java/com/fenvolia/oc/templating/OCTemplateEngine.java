package com.fenvolia.oc.templating;

import com.fenvolia.j.StringUtils;
import com.fenvolia.templating.TemplatingException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Renders a macro template from the VFS: each ${key} is replaced with the binding's value, and
 * an entry of a map value is reached as ${key.entry}.
 */
public class OCTemplateEngine extends A_OCTemplateEngine {

	public void process(Map binding, Writer writer) throws TemplatingException {
		String source = readTemplate();
		Map params = new HashMap();
		addParams(params, "", binding);
		try {
			writer.write(StringUtils.replaceMacroStrings(source, params));
		} catch (IOException e) {
			throw new TemplatingException("Failed to write macro template", e);
		}
	}

	private void addParams(Map params, String prefix, Map values) {
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			Object v = entry.getValue();
			if (v instanceof Map) addParams(params, prefix + entry.getKey() + ".", (Map)v);
			else params.put(prefix + entry.getKey(), v == null ? null : v.toString());
		}
	}
}
