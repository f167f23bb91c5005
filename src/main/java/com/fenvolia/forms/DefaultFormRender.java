package com.fenvolia.forms;

import java.util.Iterator;

/**
 * This is an HTML renderer for a form. You can completely do without it, if you
 * decide to do your own HTML renderer.
 *
 */
public class DefaultFormRender implements I_FormRender
{
	public DefaultFormRender() { }

	/**
	 * Renders the form as HTML: the hidden fields first, then the layout's form
	 * begin, the remaining fields and the layout's form end.
	 */
	public String render(Form form) throws UnknownFieldRenderException
	{
		StringBuffer b = new StringBuffer();

		b.append("\n<form");
		b.append(" action=\"").append(form.getLayout().getFormAction()).append("\"");
		b.append(" method=\"").append(form.getLayout().getFormMethod()).append("\"");
		if (form.getIdent() != null) b.append(" id=\"").append(form.getIdent()).append("\"");
		// The layout's form name wins. The ident is used as the name only when the layout gives
		// none.
		if (form.getLayout().getFormName() != null) b.append(" name=\"").append(form.getLayout().getFormName()).append("\"");
		else if (form.getIdent() != null) b.append(" name=\"").append(form.getIdent()).append("\"");
		// The class always starts with "form", then optional "readonly" and the layout's style
		// name, separated by spaces, e.g. class="form readonly x".
		b.append(" class=\"form");
		if (form.isReadOnly()) b.append(" readonly");
		if (form.getLayout().styleName() != null) b.append(" ").append(form.getLayout().styleName());
		b.append("\"");
		if (form.getLayout().getStyle() != null) b.append(" style=\"").append(form.getLayout().getStyle()).append("\"");
		b.append(">");
		
		// This one is needed for internal form validation!
		b.append("\n    <input type=\"hidden\" name=\"").append(form.submitCheckField()).append("\" value=\"true\">");
		
		// This one is needed for form parameter encryption!
		if (form.getParamEnc() != null) 
			b.append("\n    <input type=\"hidden\" name=\"").append(form.paramEncField()).append("\" value=\"").append(form.paramEncString()).append("\">");

		// Hidden fields are written in a first pass, before the layout's form begin, so they sit
		// outside the layout markup. Every list entry must be an I_Field, or the cast fails.
		Iterator it = form.getFields().iterator();
		while (it.hasNext())
		{
			I_Field f = (I_Field)it.next();
			if (f instanceof HiddenField) b.append(f.toHTML());
		}

		b.append(form.getLayout().getFormBegin());

		// The second pass keeps the list order for all other fields.
		it = form.getFields().iterator();
		while (it.hasNext())
		{
			I_Field f = (I_Field)it.next();
			if (!(f instanceof HiddenField)) b.append(f.toHTML());
		}

		b.append(form.getLayout().getFormEnd());

		b.append("\n</form>");
		
		return b.toString();
	}
}
