/*
 * Renders an InputField as an optional label and an HTML input element, each wrapped in the begin
 * and end markup supplied by the field's layout, with a subclass widget added after the input.
 * render accepts only InputField instances and throws UnknownFieldRenderException for any other
 * field type. renderInputField builds the markup in a fixed order: label, input, postscript begin,
 * the widget from the abstract renderWidget, the field's own postscript, then the closing markers.
 * The CmsObject given to the constructor is kept in a package-visible field so subclasses can read
 * site and workplace data when building their widget.
 */
package com.fenvolia.oc.forms;

import com.fenvolia.forms.Form;
import com.fenvolia.forms.I_Field;
import com.fenvolia.forms.I_FieldRender;
import com.fenvolia.forms.InputField;
import com.fenvolia.forms.UnknownFieldRenderException;

import org.opencms.file.CmsObject;

/**
 * Some input fields needs searches/lookups and cannot be edited directly
 * This is a tool class that handles such lookup/selectors, but lets subclasses
 * implement the actual lookup/selector logic
 * 
 *
 */
public abstract class A_OCSeletorInputFieldRender implements I_FieldRender {
	CmsObject cms;
	public A_OCSeletorInputFieldRender(CmsObject cms) {
		this.cms = cms;
	}
	public String render(I_Field field) throws UnknownFieldRenderException {
		if (field instanceof InputField) return renderInputField((InputField)field);
		throw new UnknownFieldRenderException(getClass().getName()+" cannot render field: "+field.tagName());
	}
	public String renderInputField(InputField f) {
		StringBuffer b = new StringBuffer(f.getLayout().getLabelBegin());
		if (f.getLabel() != null) {
			b.append("<label"+(f.getIdent() != null ? " for=\""+f.getIdent()+"\"" : "")+">");
			b.append(f.getLabel());
			b.append("</label>");
		}
		b.append(f.getLayout().getLabelEnd());
		b.append(f.getLayout().getFieldBegin());
		b.append("<input");
		b.append(" type=\""+f.type()+"\"");
		b.append(" name=\""+f.getName()+"\"");
		b.append(" id=\""+f.getIdent()+"\"");
		if (f.getValue() != null) b.append(" value=\""+Form.escapeAttribute(f.getValue())+"\"");
		if (f.isReadOnly()) {
			// A read-only text input gets readonly, but any other input type gets disabled
			// instead, and browsers leave disabled inputs out of a form submission.
			if (f.type().equals("text")) b.append(" readonly");
			else b.append(" disabled");
		}
		if (f.getLayout().getCols() != null) b.append(" size=\""+f.getLayout().getCols()+"\"");
		b.append(" class=\""+f.tagName());
		// Read-only state is also added as a CSS class, after the tag name and before the layout
		// style name.
		if (f.isReadOnly()) b.append(" readonly");
		if (f.getLayout().styleName() != null) b.append(" "+f.getLayout().styleName());
		b.append("\"");
		if (f.getLayout().getStyle() != null) b.append(" style=\""+f.getLayout().getStyle()+"\"");
		b.append(">");
		b.append(f.getLayout().getPostscriptBegin());
		// The widget is placed straight after the input, so a selector button appears beside the
		// field it fills.
		b.append(renderWidget(f));
		if (f.getPostscript() != null) b.append(f.getPostscript());
		b.append(f.getLayout().getPostscriptEnd());
		b.append(f.getLayout().getFieldEnd());
		return b.toString();
	}
	public abstract String renderWidget(InputField f);
}
