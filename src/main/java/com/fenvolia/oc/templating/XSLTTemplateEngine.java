/*
 * Applies an XSLT stylesheet to the binding: process turns the binding map into a DOM under one
 * root element, then transforms it with the stylesheet text from readTemplate into the writer.
 * appendEntries and appendValue call each other to build the tree. Each entry becomes a child
 * element named by its key, a Collection repeats that element once per item, a Map nests its
 * entries, and any other non-null value becomes text.
 */
package com.fenvolia.oc.templating;

import com.fenvolia.templating.TemplatingException;

import java.io.StringReader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Renders an XSLT stylesheet from the VFS over a document built from the binding: the root
 * element binding holds one element per entry, a map's entries nested, a list's items repeated.
 */
public class XSLTTemplateEngine extends A_OCTemplateEngine {

	/**
	 * Stylesheets match the document root by this name.
	 */
	public static final String ROOT_ELEMENT = "binding";

	public void process(Map binding, Writer writer) throws TemplatingException {
		String source = readTemplate();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT_ELEMENT);
			doc.appendChild(root);
			appendEntries(doc, root, binding);
			// A new factory and transformer are built from the stylesheet text on each call.
			TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(source))).transform(new DOMSource(doc), new StreamResult(writer));
		} catch (Exception e) {
			throw new TemplatingException("Failed to process XSLT template", e);
		}
	}

	private void appendEntries(Document doc, Element parent, Map values) {
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			Object v = entry.getValue();
			if (v instanceof Collection) {
				// Keys are cast to String and used as element names, so each must be a legal XML
				// name or createElement throws and process wraps it; {tag: [a, b]} gives
				// <tag>a</tag><tag>b</tag>.
				for (Iterator items = ((Collection)v).iterator(); items.hasNext();) appendValue(doc, parent, (String)entry.getKey(), items.next());
			} else {
				appendValue(doc, parent, (String)entry.getKey(), v);
			}
		}
	}

	private void appendValue(Document doc, Element parent, String name, Object value) {
		Element e = doc.createElement(name);
		parent.appendChild(e);
		// A null value still leaves an empty element, and a Map found as a list item nests as
		// well.
		if (value instanceof Map) appendEntries(doc, e, (Map)value);
		else if (value != null) e.appendChild(doc.createTextNode(value.toString()));
	}
}
