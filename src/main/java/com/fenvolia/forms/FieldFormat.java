package com.fenvolia.forms;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This enables a field to be formatted according to a specific currency/date/number
 * format of the Java java.text.Format package.
 *
 */
public class FieldFormat
{
	private String pattern;
	private String type;

	/**
	 * Built on the first formatter() call, then reused.
	 */
	private Format formatter;  // lazy instantiation
	private Form form;  // reference


	public FieldFormat(Form form) { this.form = form; }

	public FieldFormat(Form form, Node format) { this.form = form; populateFromNode(format); }

	
	public void populateFromNode(Node node)
	{
		NodeList list = node.getChildNodes();
		int len = list.getLength();
		// Only element children named type or pattern are read. A later duplicate overwrites an
		// earlier one, and other children are ignored.
		for (int i=0; i<len; i++)
		{
			Node c = list.item(i);
			if (c.getNodeType() == Node.ELEMENT_NODE)
			{
				if ("type".equals(c.getNodeName())) setType(Form.collectText(c, ""));
				else if ("pattern".equals(c.getNodeName())) setPattern(Form.collectText(c, ""));
			}
		}
	}


	public String getType() { return type; }

	/**
	 * A new type, or none, invalidates our formatter.
	 */
	public void setType(String type) { this.type = type; formatter = null; }

	public String getPattern() { return pattern; }

	/**
	 * Set the Date/Number Formatter pattern here. 
	 * Refer to java.text.SimpleDateFormat and java.text.DecimalFormat
	 * for information on the Pattern String.
	 * Note that this is only relevant if this is a date/number format.
	 */
	public void setPattern(String pattern) { this.pattern = pattern; }
	
	/**
	 * Return the formatter for this format's type, created on first use.
	 */
	public Format formatter()
	{
		// Once built, the formatter is kept until setType. A later setPattern does not rebuild it.
		if (formatter == null)
		{
			if ("date".equals(type))
			{
				// Without a pattern, dates use "yyMMdd-HHmmss" in the form's locale.
				if (getPattern() == null)
					formatter = new SimpleDateFormat("yyMMdd-HHmmss", form.locale());
				else
					formatter = new SimpleDateFormat(getPattern(), form.locale());
			}
			else if ("number".equals(type)) formatter = NumberFormat.getInstance(form.locale());
			else if ("integer".equals(type)) formatter = NumberFormat.getIntegerInstance(form.locale());
			else if ("currency".equals(type)) formatter = NumberFormat.getCurrencyInstance(form.locale());
			else if ("percent".equals(type)) formatter = NumberFormat.getPercentInstance(form.locale());
			else if ("decimal".equals(type))
			{
				// DecimalFormat is built without the form's locale, so it follows the JVM default
				// locale.
				if (getPattern() == null)	
				formatter = new DecimalFormat();
				else
					formatter = new DecimalFormat(getPattern());
			}
			else formatter = null;
		}

		return formatter;
	}


	public String toXML(String indent)
	{
		// The children are indented four spaces deeper than the format tags.
		return "\n" + indent + "<" + Form.FBTAG_FORMAT + ">" + childrenToXML(indent + "    ") + "\n" + indent + "</" + Form.FBTAG_FORMAT + ">";
	}
	
	
	public String childrenToXML(String indent)
	{
		StringBuffer b = new StringBuffer();
		
		if (getType() != null)
		{
				b.append("\n").append(indent).append("<").append(Form.FBTAG_TYPE).append(">")
					.append(getType()).append("</").append(Form.FBTAG_TYPE).append(">");
		}		

		if (getPattern() != null)
		{
				b.append("\n").append(indent).append("<").append(Form.FBTAG_PATTERN).append(">")
					.append(getPattern())
					.append("</").append(Form.FBTAG_PATTERN).append(">");
		}

		return b.toString();
	}
}
