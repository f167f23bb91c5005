/*
 * Turns form field objects into HTML markup strings. The render method checks the runtime type of
 * an I_Field and passes it to one method per field kind. Each of those methods builds its markup
 * in a StringBuffer, wrapping the element in label, field, option and postscript fragments taken
 * from the field's Layout. Nothing is stored between calls, so each result depends only on the
 * field passed in and its Layout. Types that no branch matches raise UnknownFieldRenderException.
 */
package com.fenvolia.forms;

import java.util.Iterator;

/**
 * Declares no fields, so one instance can render any number of fields and calls do not affect each
 * other.
 */
public class DefaultFieldRender implements I_FieldRender {

    /**
     * The instanceof checks run top to bottom and the first match picks the method, so a field
     * whose class passes two checks is rendered by the earlier one. A null field fails every
     * check, reaches the else branch and throws NullPointerException at field.tagName().
     */
    public String render(I_Field field) throws UnknownFieldRenderException {
        if (field instanceof ButtonField) {
            return renderButtonField((ButtonField) field);
        } else if (field instanceof CheckBoxField) {
            return renderCheckBoxField((CheckBoxField) field);
        } else if (field instanceof CheckList) {
            return renderCheckList((CheckList) field);
        } else if (field instanceof HiddenField) {
            return renderHiddenField((HiddenField) field);
        } else if (field instanceof InputField) {
            return renderInputField((InputField) field);
        } else if (field instanceof PopUpList) {
            return renderPopUpList((PopUpList) field);
        } else if (field instanceof RadioList) {
            return renderRadioList((RadioList) field);
        } else if (field instanceof SelectList) {
            return renderSelectList((SelectList) field);
        } else if (field instanceof SubmitList) {
            return renderSubmitList((SubmitList) field);
        } else if (field instanceof TextAreaField) {
            return renderTextAreaField((TextAreaField) field);
        } else if (field instanceof MessageField) {
            return renderMessageField((MessageField) field);
        } else {
            // The message combines this renderer's runtime class name with the field's tagName, so
            // a caller can see which renderer rejected which kind of field.
            throw new UnknownFieldRenderException(getClass().getName() + " cannot render field: " + field.tagName());
        }
    }

    public String renderButtonField(ButtonField in) {
        // The label region stays empty because labelBegin is followed directly by labelEnd; the
        // button's label text is written later as the button content.
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        out.append("<button");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.getValue() != null) {
            out.append(" value=\"" + Form.escapeAttribute(in.getValue()) + "\"");
        }
        out.append(" type=\"" + in.type() + "\"");
        // A read-only button gets both the disabled attribute here and the readonly class token
        // below, so styling can target it by class.
        if (in.isReadOnly()) {
            out.append(" disabled");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        // The class attribute is opened here and closed after the optional tokens so that they all
        // share one quoted value. For example, tagName x, read-only and styleName wide give
        // class="x readonly wide".
        out.append(" class=\"" + in.tagName());
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        if (in.getLabel() != null) {
            out.append(in.getLabel());
        }
        out.append("</button>");
        // The postscript begin and end fragments are always written and a null postscript becomes
        // the empty string, so the layout keeps the same structure whether or not a postscript
        // exists.
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    public String renderCheckBoxField(CheckBoxField in) {
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        // The label goes before the input unless labelPos is exactly "after"; a null labelPos
        // counts as before.
        if (in.getLabelPos() == null || !in.getLabelPos().equals("after")) {
            // A field whose tagName is "hidden" gets no label even when one is set.
            if (in.getLabel() != null && ! in.tagName().equals("hidden")) {
                out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
                out.append(in.getLabel());
                out.append("</label>");
            }
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        out.append("<input");
        out.append(" type=\"checkbox\"");
        out.append(" name=\"" + in.getName() + "\"");
        // The box is checked only when the current value equals onValue, and getOnValue must not
        // be null or this call throws. The value attribute is written only in this branch.
        if (in.getOnValue().equals(in.getValue())) {
            out.append(" value=\"" + Form.escapeAttribute(in.getOnValue()) + "\"");
            out.append(" checked");
        }
        if (in.isReadOnly()) {
            out.append(" disabled");
        }
        // The layout's column count is used as the input's size attribute.
        if (in.getLayout().getCols() != null) {
            out.append(" size=\"" + in.getLayout().getCols() + "\"");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(" class=\"" + in.tagName());
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        // This is the "after" position. The label follows the input after a space and uses the
        // same null and hidden tests as the leading branch, so at most one label is written.
        if ("after".equals(in.getLabelPos()) && in.getLabel() != null && ! in.tagName().equals("hidden")){
            out.append(" <label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    public String renderCheckList(CheckList in) {
        // A null or empty option list yields only an HTML comment, with no label or layout
        // fragments, so the field takes no place in the layout.
        if (in.getOptions() == null || in.getOptions().size() == 0) {
            return "\n<!-- CheckList with no options -->";
        }
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        // Each option becomes its own checkbox, and all of them share the field name, so a
        // submission can carry several values under that name.
        Iterator itOptions = in.getOptions().iterator();
        while (itOptions.hasNext()) {
            Option option = (Option) itOptions.next();
            String value = option.getValue();
            out.append(in.getLayout().getOptionBegin());
            out.append("\n<input");
            out.append(" name=\"" + in.getName() + "\"");
            out.append(" type=\"checkbox\"");
            // For each option the selected values are scanned in order until one matches, which
            // costs options times values comparisons. Null entries are skipped. For example,
            // options a, b and c with values [b, null] check only b.
            if (in.getValues() != null) {
                boolean found = false;
                Iterator itValues = in.getValues().iterator();
                while (itValues.hasNext()) {
                    String selected = (String) itValues.next();
                    if (selected != null && selected.equals(value)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    out.append(" checked");
                }
            }
            if (in.isReadOnly()) {
                out.append(" disabled");
            }
            if (in.getIdent() != null) {
                out.append(" id=\"" + in.getIdent() + "\"");
            }
            out.append(" class=\"" + in.tagName());
            if (in.isReadOnly()) {
                out.append(" readonly");
            }
            if (in.getLayout().styleName() != null) {
                out.append(" " + in.getLayout().styleName());
            }
            out.append("\"");
            if (in.getLayout().getStyle() != null) {
                out.append(" style=\"" + in.getLayout().getStyle() + "\"");
            }
            // The checkbox's value comes from the option value, and its visible text comes from
            // the option label inside the optionLabel span that follows.
            out.append(" value=\"" + Form.escapeAttribute(value) + "\"");
            out.append(">");
            out.append("<span class=\"optionLabel\">" + Form.escapeAttribute(option.getLabel()) + "</span>");
            out.append(in.getLayout().getOptionEnd());
        }
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    public String renderHiddenField(HiddenField in) {
        // A hidden field uses no Layout fragments, label or postscript, so it emits only a bare
        // input whose value and id appear when they are not null.
        StringBuffer out = new StringBuffer();
        out.append("<input");
        out.append(" type=\"hidden\"");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.getValue() != null) {
            out.append(" value=\"" + Form.escapeAttribute(in.getValue()) + "\"");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(">");
        return out.toString();
    }

    public String renderInputField(InputField in) {
        // The label is written only when present, and its for attribute appears only when the
        // field has an ident.
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        out.append("<input");
        // The input type comes from the field itself, so one method serves every InputField
        // variant.
        out.append(" type=\"" + in.type() + "\"");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.getValue() != null) {
            out.append(" value=\"" + Form.escapeAttribute(in.getValue()) + "\"");
        }
        // A read-only text input gets readonly, which keeps it in the submission but stops
        // editing. Any other type gets disabled, and under the HTML standard a disabled control is
        // not submitted.
        if (in.isReadOnly()) {
            if (in.type().equals("text")) {
                out.append(" readonly");
            } else {
                out.append(" disabled");
            }
        }
        // As with checkboxes, the layout's column count sets the size attribute.
        if (in.getLayout().getCols() != null) {
            out.append(" size=\"" + in.getLayout().getCols() + "\"");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(" class=\"" + in.tagName());
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    public String renderPopUpList(PopUpList in) {
        // As with the other option lists, a null or empty list yields only an HTML comment.
        if (in.getOptions() == null || in.getOptions().size() == 0) {
            return "\n<!-- PopUpList with no options -->";
        }
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        // This is a single-choice select: unlike renderSelectList, no multiple attribute is
        // written.
        out.append("\n<select");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.isReadOnly()) {
            out.append(" disabled");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(" class=\"" + in.tagName());
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        Iterator iter = in.getOptions().iterator();
        // When no value is set, the ignore value stands in for it, so the option that matches
        // ignore is preselected. For example, a null value with ignore "-" selects the option
        // whose value is "-".
        String ignore = in.getIgnore();
        String value = in.getValue();
        if (value == null && ignore != null) {
            value = ignore;
        }
        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            out.append(in.getLayout().getOptionBegin());
            out.append("\n<option");
            // The option label is used twice, once for the label attribute and once for the
            // visible option text.
            out.append(" label=\"" + Form.escapeAttribute(option.getLabel()) + "\"");
            out.append(" value=\"" + Form.escapeAttribute(option.getValue()) + "\"");
            // The comparison calls equals on the option value, so option values must not be null.
            // If both value and ignore are null, no option is marked selected.
            if (option.getValue().equals(value)) {
                out.append(" selected");
            }
            out.append(">");
            out.append(Form.escapeAttribute(option.getLabel()));
            out.append("</option>");
            out.append(in.getLayout().getOptionEnd());
        }
        out.append("\n</select>");
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    /**
     * Every option becomes a radio input with the shared field name, so the browser lets only one
     * of them be checked at a time.
     */
    public String renderRadioList(RadioList in) {
        if (in.getOptions() == null || in.getOptions().size() == 0) {
            return "\n<!-- RadioList with no options -->";
        }
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        // This uses the same fallback as the pop-up list: a null value is replaced by ignore, so
        // the option matching ignore starts out checked.
        String ignore = in.getIgnore();
        String value = in.getValue();
        if (value == null && ignore != null) {
            value = ignore;
        }
        Iterator iter = in.getOptions().iterator();
        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            out.append(in.getLayout().getOptionBegin());
            out.append("<input");
            out.append(" type=\"radio\"");
            out.append(" name=\"" + in.getName() + "\"");
            out.append(" value=\"" + Form.escapeAttribute(option.getValue()) + "\"");
            // Each option is compared on its own, so if two options carry equal values, both get
            // the checked attribute.
            if (option.getValue().equals(value)) {
                out.append(" checked");
            }
            if (in.isReadOnly()) {
                out.append(" disabled");
            }
            out.append(" class=\"" + in.tagName());
            if (in.isReadOnly()) {
                out.append(" readonly");
            }
            if (in.getLayout().styleName() != null) {
                out.append(" " + in.getLayout().styleName());
            }
            out.append("\"");
            if (in.getLayout().getStyle() != null) {
                out.append(" style=\"" + in.getLayout().getStyle() + "\"");
            }
            out.append(">");
            out.append("<span class=\"optionLabel\">" + Form.escapeAttribute(option.getLabel()) + "</span>");
            out.append(in.getLayout().getOptionEnd());
        }
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    /**
     * A multiple-choice select. Its preselection comes from the values collection rather than a
     * single value.
     */
    public String renderSelectList(SelectList in) {
        if (in.getOptions() == null || in.getOptions().size() == 0) {
            return "\n<!-- SelectList with no options -->";
        }
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        out.append("\n<select");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.isReadOnly()) {
            out.append(" disabled");
        }
        // The layout's row count becomes size, which sets how many options are visible at once.
        if (in.getLayout().getRows() != null) {
            out.append(" size=\"" + in.getLayout().getRows() + "\"");
        }
        // The multiple attribute is always written, so the browser sends every selected option
        // under the one field name.
        out.append(" multiple");
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(" class=\"" + in.tagName());
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        Iterator iter = in.getOptions().iterator();
        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            String value = option.getValue();
            out.append(in.getLayout().getOptionBegin());
            out.append("\n<option");
            out.append(" label=\"" + Form.escapeAttribute(option.getLabel()) + "\"");
            out.append(" value=\"" + Form.escapeAttribute(value) + "\"");
            // For each option the values are scanned until the first match, and the break means "
            // selected" is appended at most once per option even when values holds duplicates.
            if (in.getValues() != null) {
                Iterator iter2 = in.getValues().iterator();
                while (iter2.hasNext()) {
                    String selected = (String) iter2.next();
                    if (selected.equals(value)) {
                        out.append(" selected");
                        break;
                    }
                }
            }
            out.append(">");
            out.append(Form.escapeAttribute(option.getLabel()));
            out.append("</option>");
            out.append(in.getLayout().getOptionEnd());
        }
        out.append("\n</select>");
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    /**
     * Every option becomes a submit button whose value, which is also its caption, is the option
     * label. The option value is not used.
     */
    public String renderSubmitList(SubmitList in) {
        if (in.getOptions() == null || in.getOptions().size() == 0) {
            return "\n<!-- SubmitList with no options -->";
        }
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        Iterator iter = in.getOptions().iterator();
        // The index ix counts the buttons written so far and drives the name suffix. It starts at
        // 0 so the first button keeps the plain field name.
        int ix = 0;
        while (iter.hasNext()) {
            Option option = (Option) iter.next();
            out.append(in.getLayout().getOptionBegin());
            out.append("<input");
            out.append(" type=\"submit\"");
            // every button after the first gets its index appended to the name
            out.append(" name=\"" + in.getName() + (ix == 0 ? "" : "." + ix) + "\"");
            out.append(" value=\"" + Form.escapeAttribute(option.getLabel()) + "\"");
            if (in.isReadOnly()) {
                out.append(" disabled");
            }
            out.append(" class=\"" + in.tagName());
            if (in.isReadOnly()) {
                out.append(" readonly");
            }
            if (in.getLayout().styleName() != null) {
                out.append(" " + in.getLayout().styleName());
            }
            out.append("\"");
            if (in.getLayout().getStyle() != null) {
                out.append(" style=\"" + in.getLayout().getStyle() + "\"");
            }
            out.append(">");
            out.append(in.getLayout().getOptionEnd());
            ix++;
        }
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    /**
     * The text area takes both rows and cols from the layout, and its value is written as element
     * content rather than as an attribute.
     */
    public String renderTextAreaField(TextAreaField in) {
        StringBuffer out = new StringBuffer(in.getLayout().getLabelBegin());
        if (in.getLabel() != null) {
            out.append("<label" + (in.getIdent() != null ? " for=\"" + in.getIdent() + "\"" : "") + ">");
            out.append(in.getLabel());
            out.append("</label>");
        }
        out.append(in.getLayout().getLabelEnd());
        out.append(in.getLayout().getFieldBegin());
        out.append("<textarea");
        out.append(" name=\"" + in.getName() + "\"");
        if (in.getLayout().getRows() != null) {
            out.append(" rows=\"" + in.getLayout().getRows() + "\"");
        }
        if (in.getLayout().getCols() != null) {
            out.append(" cols=\"" + in.getLayout().getCols() + "\"");
        }
        // Unlike renderInputField, a read-only text area always gets the readonly attribute and
        // never disabled, so its text is still submitted.
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getIdent() != null) {
            out.append(" id=\"" + in.getIdent() + "\"");
        }
        out.append(" class=\"" + in.tagName());
        if (in.isReadOnly()) {
            out.append(" readonly");
        }
        if (in.getLayout().styleName() != null) {
            out.append(" " + in.getLayout().styleName());
        }
        out.append("\"");
        if (in.getLayout().getStyle() != null) {
            out.append(" style=\"" + in.getLayout().getStyle() + "\"");
        }
        out.append(">");
        // A null value leaves the element empty. Any other value goes through Form.escapeAttribute
        // before being placed between the tags.
        if (in.getValue() != null) {
            out.append(Form.escapeAttribute(in.getValue()));
        }
        out.append("</textarea>");
        out.append(in.getLayout().getPostscriptBegin() + (in.getPostscript()!= null?in.getPostscript():"") + in.getLayout().getPostscriptEnd());
        out.append(in.getLayout().getFieldEnd());
        return out.toString();
    }

    public String renderMessageField(MessageField in) {
        Layout lay = in.getLayout();

        // the banner spans as many table cells as the omitted label/postscript layout parts would open
        String spanned = "";
        // Only the layout fragments that this field skips are gathered in spanned. A field with
        // both a label and a postscript leaves spanned empty and colspan at 0.
        int colspan = 0;
        if (in.getLabel() == null) {
            spanned = spanned + lay.getLabelBegin() + lay.getLabelEnd() + lay.getFieldBegin();
        }
        if (in.getPostscript() == null) {
            spanned = spanned + lay.getPostscriptBegin() + lay.getPostscriptEnd() + lay.getFieldEnd();
        }
        if (! "".equals(spanned)) {
            // The lowercased text is split on "<td", and the count of pieces minus one gives the
            // number of cell openings. For example, "<td></td><td>" splits into three pieces,
            // giving colspan 2. Closing "</td" tags are not counted.
            colspan = spanned.toLowerCase().split("<td").length-1;
        }

        StringBuffer out = new StringBuffer();
        // With a label, the label and field fragments are written as for other fields; the label
        // has no for attribute. Without a label, the method opens its own table row with a single
        // cell spanning colspan columns.
        if (in.getLabel() != null) {
            out.append(lay.getLabelBegin());
            out.append("<label>"+in.getLabel()+"</label>");
            out.append(lay.getLabelEnd());
            out.append(lay.getFieldBegin());
        } else {
            // If the label is null but the layout fragments are all empty strings, spanned stays
            // empty and this writes colspan="0".
            out.append("\n<tr><td colspan=\"" + colspan + "\" class=\"Banner\">");
        }
        // The banner is always appended between the opening and closing parts.
        out.append(in.getBanner());
        // The closing is chosen separately from the opening: with a postscript, the postscript and
        // field-end fragments are written; without one, the banner cell and row are closed here.
        if (in.getPostscript() != null) {
            out.append(lay.getPostscriptBegin() + in.getPostscript() + lay.getPostscriptEnd());
            out.append(lay.getFieldEnd());
        } else {
            out.append("</td></tr>");
        }
        return out.toString();
    }

}
