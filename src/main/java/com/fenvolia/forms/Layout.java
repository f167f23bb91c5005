/*
 * Holds the HTML fragments and settings a form is rendered with: the table wrappers around the
 * form, each label, field, option and postscript, plus method, action, style and text-area sizes.
 * Each getter resolves its value in three steps: the value set on this instance, else the value
 * the containing form's layout resolves, else a static default. populateFromNode reads local
 * values from XML child elements, and childrenToXML writes back only those local values, so a
 * saved layout keeps inheriting whatever it did not set. A null field means "not set here", while
 * an empty string is a real value that stops inheritance.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * A Layout instance allows for overriding the default layout settings of a Form in order to customize the HTML
 * for forms.  Values that are not set are inherited from the layout of the containing form, falling back to the
 * static defaults.
 *
 */
public class Layout
{
    
    /**
     * Class-wide fallbacks, used when neither this layout nor any layout up the chain sets a
     * value. The ones left null make the matching getter return null in that case.
     */
    private static String _FormAction = null;
    /**
     * Forms submit with post unless some layout in the chain sets another method.
     */
    private static String _FormMethod = "post";
    private static String _FormName = null;
    /**
     * The default frame is a borderless table. _LabelBegin opens a row, _LabelEnd adds a 10-pixel
     * spacer cell, and _FieldEnd closes the row, so each label/field pair forms one table row.
     */
    private static String _FormBegin = "\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"2\">";
    private static String _FormEnd = "\n</table>";
    private static String _LabelBegin = "\n<tr><td class=\"Label\">";
    private static String _LabelEnd = "</td><td width=\"10\"></td>";
    private static String _FieldBegin = "\n<td class=\"Field\">";
    private static String _FieldEnd = "</td></tr>";
    private static String _OptionBegin = "";
    private static String _OptionEnd = "&nbsp;";
    private static String _PostscriptBegin = "";
    private static String _PostscriptEnd = "";
    /**
     * With no default prefix, name or inline style, styleName() returns null unless some layout in
     * the chain sets a name.
     */
    private static String _StylePrefix = null;
    private static String _StyleName = null;
    private static String _Style = null;
    /**
     * Sizes are kept as strings. Rows falls back to "4" and cols to null when no layout in the
     * chain sets them.
     */
    private static String _Rows = "4";
    private static String _Cols = null;
    
    /**
     * The form whose layout this one falls back to. It may be null, in which case every getter
     * goes straight to the static default.
     */
    Form inheritFrom;
    /**
     * Per-instance overrides. Each stays null until set, and null means inherit.
     */
    private String styleName;
    private String style;
    
    private String formAction;
    private String formMethod;
    private String formName;
    private String formBegin;
    private String formEnd;
    
    private String labelBegin;
    private String labelEnd;
    private String fieldBegin;
    private String fieldEnd;
    private String optionBegin;
    private String optionEnd;
    private String postscriptBegin;
    private String postscriptEnd;
    
    private String stylePrefix;
    
    private String rows;
    private String cols;
    
    
    /**
     * Nothing is set locally, so every getter initially returns the inherited or default value.
     */
    public Layout(Form containingForm)
    {
        inheritFrom = containingForm;
    }
    
    /**
     * inheritFrom is assigned before parsing, although parsing only stores local values and does
     * not consult it.
     */
    public Layout(Form containingForm, Node node)
    {
        inheritFrom = containingForm;
        populateFromNode(node);
    }
    
    
    public void populateFromNode(Node node)
    {
        // Only direct children are examined; elements nested deeper are not searched for setting
        // names.
        NodeList list = node.getChildNodes();
        int len = list.getLength();
        for (int i = 0; i < len; i++)
        {
            Node c = list.item(i);
            // Text, comment and other non-element nodes between the settings are skipped.
            if (c.getNodeType() == Node.ELEMENT_NODE)
            {
                
                
                // Names are matched exactly and case-sensitively, and unknown names are ignored. A
                // repeated element overwrites the earlier value because each branch just calls the
                // setter. The postscript settings use the shorter names psBegin and psEnd.
                if ("styleName".equals(c.getNodeName()))
                    setStyleName(Form.collectText(c, ""));
                else if ("style".equals(c.getNodeName()))
                    setStyle(Form.collectText(c, ""));
                
                else if ("formAction".equals(c.getNodeName()))
                    setFormAction(Form.collectText(c, ""));
                else if ("formMethod".equals(c.getNodeName()))
                    setFormMethod(Form.collectText(c, ""));
                else if ("formName".equals(c.getNodeName()))
                    setFormName(Form.collectText(c, ""));
                else if ("formBegin".equals(c.getNodeName()))
                    setFormBegin(Form.collectText(c, ""));
                else if ("formEnd".equals(c.getNodeName()))
                    setFormEnd(Form.collectText(c, ""));
                
                else if ("labelBegin".equals(c.getNodeName()))
                    setLabelBegin(Form.collectText(c, ""));
                else if ("labelEnd".equals(c.getNodeName()))
                    setLabelEnd(Form.collectText(c, ""));
                    
                else if ("fieldBegin".equals(c.getNodeName()))
                    setFieldBegin(Form.collectText(c, ""));
                else if ("fieldEnd".equals(c.getNodeName()))
                    setFieldEnd(Form.collectText(c, ""));
                
                else if ("optionBegin".equals(c.getNodeName()))
                    setOptionBegin(Form.collectText(c, ""));
                else if ("optionEnd".equals(c.getNodeName()))
                    setOptionEnd(Form.collectText(c, ""));
                
                else if ("psBegin".equals(c.getNodeName()))
                    setPostscriptBegin(Form.collectText(c, ""));
                else if ("psEnd".equals(c.getNodeName()))
                    setPostscriptEnd(Form.collectText(c, ""));
                
                else if ("stylePrefix".equals(c.getNodeName()))
                    setStylePrefix(Form.collectText(c, ""));
                
                else if ("rows".equals(c.getNodeName()))
                    setRows(Form.collectText(c, ""));
                else if ("cols".equals(c.getNodeName()))
                    setCols(Form.collectText(c, ""));
            }
        }
    }
    
    /**
     * Passing null clears the local value so the getter falls back to inheritance again; this
     * holds for every setter here.
     */
    public void setStyleName(String val)
    {
        styleName = val;
    }
    public String getStyleName()
    {
        // Resolution order, shared by all getters below: local value, then the containing form's
        // layout, then the static default.
        if(styleName == null)
        {
            String tmp = null;
            // The assignment inside the condition keeps the inherited value so it is fetched only
            // once. The inherited getter applies the same rule to its own containing form, so the
            // lookup continues up the chain until it finds a non-null value or reaches a default.
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getStyleName()) != null)
            {
                return tmp;
            }
            // Reached when there is no containing form, that form has no layout, or its layout
            // resolves to null.
            return _StyleName;
        }
        return styleName;
    }
    /**
     * Joins the resolved prefix and name with no separator, e.g. prefix "fv-" and name "Label"
     * give "fv-Label".
     */
    public String styleName()
    {
        String sty = getStyleName();
        // With no name there is nothing to prefix, so a prefix alone still yields null.
        if(sty == null)
            return null;
        
        String pre = getStylePrefix();
        // A missing prefix leaves the bare name, e.g. "Label".
        if(pre == null)
            return sty;
        return pre + sty;
    }
    
    public void setStyle(String val)
    {
        style = val;
    }
    /**
     * _Style is null, so this returns null when nothing in the chain sets an inline style.
     */
    public String getStyle()
    {
        if(style == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getStyle()) != null)
            {
                return tmp;
            }
            return _Style;
        }
        return style;
    }
    
    public void setFormAction(String val)
    {
        formAction = val;
    }
    /**
     * A null result means no layout in the chain supplies an action, since _FormAction is null as
     * well.
     */
    public String getFormAction()
    {
        if(formAction == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFormAction()) != null)
            {
                return tmp;
            }
            return _FormAction;
        }
        return formAction;
    }
    public void setFormMethod(String val)
    {
        formMethod = val;
    }
    /**
     * Resolves to "post" unless this layout or one it inherits from sets another method. An empty
     * string set locally counts as a value and is returned as is.
     */
    public String getFormMethod()
    {
        if(formMethod == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFormMethod()) != null)
            {
                return tmp;
            }
            return _FormMethod;
        }
        return formMethod;
    }
    public void setFormName(String val)
    {
        formName = val;
    }
    public String getFormName()
    {
        if(formName == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFormName()) != null)
            {
                return tmp;
            }
            return _FormName;
        }
        return formName;
    }
    public void setFormBegin(String val)
    {
        formBegin = val;
    }
    /**
     * A locally set empty string suppresses the default opening table tag rather than inheriting
     * it.
     */
    public String getFormBegin()
    {
        if(formBegin == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFormBegin()) != null)
            {
                return tmp;
            }
            return _FormBegin;
        }
        return formBegin;
    }
    public void setFormEnd(String val)
    {
        formEnd = val;
    }
    public String getFormEnd()
    {
        if(formEnd == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFormEnd()) != null)
            {
                return tmp;
            }
            return _FormEnd;
        }
        return formEnd;
    }
    
    public void setLabelBegin(String val)
    {
        labelBegin = val;
    }
    public String getLabelBegin()
    {
        if(labelBegin == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getLabelBegin()) != null)
            {
                return tmp;
            }
            return _LabelBegin;
        }
        return labelBegin;
    }
    public void setLabelEnd(String val)
    {
        labelEnd = val;
    }
    public String getLabelEnd()
    {
        if(labelEnd == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getLabelEnd()) != null)
            {
                return tmp;
            }
            return _LabelEnd;
        }
        return labelEnd;
    }
    
    public void setFieldBegin(String val)
    {
        fieldBegin = val;
    }
    /**
     * The default field wrapper opens the cell that the default _FieldEnd closes together with the
     * row.
     */
    public String getFieldBegin()
    {
        if(fieldBegin == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFieldBegin()) != null)
            {
                return tmp;
            }
            return _FieldBegin;
        }
        return fieldBegin;
    }
    public void setFieldEnd(String val)
    {
        fieldEnd = val;
    }
    public String getFieldEnd()
    {
        if(fieldEnd == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getFieldEnd()) != null)
            {
                return tmp;
            }
            return _FieldEnd;
        }
        return fieldEnd;
    }
    
    public void setOptionBegin(String val)
    {
        optionBegin = val;
    }
    /**
     * The option wrappers default to "" before and "&nbsp;" after each option.
     */
    public String getOptionBegin()
    {
        if(optionBegin == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getOptionBegin()) != null)
            {
                return tmp;
            }
            return _OptionBegin;
        }
        return optionBegin;
    }
    
    public void setOptionEnd(String val)
    {
        optionEnd = val;
    }
    /**
     * To drop the inherited "&nbsp;", set this to "" rather than null, since null means inherit.
     */
    public String getOptionEnd()
    {
        if(optionEnd == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getOptionEnd()) != null)
            {
                return tmp;
            }
            return _OptionEnd;
        }
        return optionEnd;
    }
    
    public void setPostscriptBegin(String val)
    {
        postscriptBegin = val;
    }
    /**
     * Because the default is an empty string, this getter never returns null: a null at any step
     * just defers to the next one. The same holds for every getter whose static default is
     * non-null.
     */
    public String getPostscriptBegin()
    {
        if(postscriptBegin == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getPostscriptBegin()) != null)
            {
                return tmp;
            }
            return _PostscriptBegin;
        }
        return postscriptBegin;
    }
    public void setPostscriptEnd(String val)
    {
        postscriptEnd = val;
    }
    public String getPostscriptEnd()
    {
        if(postscriptEnd == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getPostscriptEnd()) != null)
            {
                return tmp;
            }
            return _PostscriptEnd;
        }
        return postscriptEnd;
    }
    
    public void setRows(String val)
    {
        rows = val;
    }
    /**
     * Returns a string, not a number; callers get "4" when nothing in the chain sets rows.
     */
    public String getRows()
    {
        if(rows == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getRows()) != null)
            {
                return tmp;
            }
            return _Rows;
        }
        return rows;
    }
    public void setCols(String val)
    {
        cols = val;
    }
    /**
     * The only size setting without a default, so this returns null when nothing in the chain sets
     * it.
     */
    public String getCols()
    {
        if(cols == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getCols()) != null)
            {
                return tmp;
            }
            return _Cols;
        }
        return cols;
    }
    
    
    public void setStylePrefix(String val)
    {
        stylePrefix = val;
    }
    /**
     * Used by styleName(). It is inherited separately from the style name, so a layout may set its
     * own name and still pick up a prefix from further up the chain.
     */
    public String getStylePrefix()
    {
        if(stylePrefix == null)
        {
            String tmp = null;
            if(inheritFrom != null && inheritFrom.getLayout() != null && (tmp = inheritFrom.getLayout().getStylePrefix()) != null)
            {
                return tmp;
            }
            return _StylePrefix;
        }
        return stylePrefix;
    }
    
    
    /**
     * Wraps the local settings in one layout element and indents its children four spaces deeper
     * than the element's own tags.
     */
    public String toXML(String indent)
    {
        return "\n" + indent + "<" + Form.FBTAG_LAYOUT + ">" + childrenToXML(indent + "    ") + "\n" + indent + "</" + Form.FBTAG_LAYOUT + ">";
    }
    
    /**
     * Serializes the locally set layout values as XML child elements.
     *
     * @return xml for each locally set value
     */
    public String childrenToXML(String indent)
    {
        // Only fields set on this instance are written, never inherited values or static defaults,
        // so the output records just this layout's overrides.
        StringBuffer b = new StringBuffer();
        // Plain values such as names, method, prefix, rows and cols are appended as raw text; the
        // form action, a URL that may hold "&", goes through Form.cdata.
        if (styleName != null)
            b.append("\n" + indent + "<" + Form.FBTAG_STYLE_NAME + ">" + styleName + "</" + Form.FBTAG_STYLE_NAME + ">");
        
        if (style != null)
            b.append("\n" + indent + "<" + Form.FBTAG_STYLE + ">" + style + "</" + Form.FBTAG_STYLE + ">");
        
        if (formAction != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FORM_ACTION + ">" + Form.cdata(formAction) + "</" + Form.FBTAG_FORM_ACTION + ">");
        
        if (formMethod != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FORM_METHOD + ">" + formMethod + "</" + Form.FBTAG_FORM_METHOD + ">");
        
        if (formName != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FORM_NAME + ">" + formName + "</" + Form.FBTAG_FORM_NAME + ">");
        
        // The wrapper fragments from here on contain HTML markup, so like the action they pass
        // through Form.cdata.
        if (formBegin != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FORM_BEGIN + ">" + Form.cdata(formBegin) + "</" + Form.FBTAG_FORM_BEGIN + ">");
        
        if (formEnd != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FORM_END + ">" + Form.cdata(formEnd) + "</" + Form.FBTAG_FORM_END + ">");
        
        if (labelBegin != null)
            b.append("\n" + indent + "<" + Form.FBTAG_LABEL_BEGIN + ">" + Form.cdata(labelBegin) + "</" + Form.FBTAG_LABEL_BEGIN + ">");
        
        if (labelEnd != null)
            b.append("\n" + indent + "<" + Form.FBTAG_LABEL_END + ">" + Form.cdata(labelEnd) + "</" + Form.FBTAG_LABEL_END + ">");
        
        if (fieldBegin != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FIELD_BEGIN + ">" + Form.cdata(fieldBegin) + "</" + Form.FBTAG_FIELD_BEGIN + ">");
        
        if (fieldEnd != null)
            b.append("\n" + indent + "<" + Form.FBTAG_FIELD_END + ">" + Form.cdata(fieldEnd) + "</" + Form.FBTAG_FIELD_END + ">");
        if (optionBegin != null)
            b.append("\n" + indent + "<" + Form.FBTAG_OPTION_BEGIN + ">" + Form.cdata(optionBegin) + "</" + Form.FBTAG_OPTION_BEGIN + ">");
        
        if (optionEnd != null)
            b.append("\n" + indent + "<" + Form.FBTAG_OPTION_END + ">" + Form.cdata(optionEnd) + "</" + Form.FBTAG_OPTION_END + ">");
        
        if (postscriptBegin != null)
            b.append("\n" + indent + "<" + Form.FBTAG_POSTSCRIPT_BEGIN + ">" + Form.cdata(postscriptBegin) + "</" + Form.FBTAG_POSTSCRIPT_BEGIN + ">");
        
        if (postscriptEnd != null)
            b.append("\n" + indent + "<" + Form.FBTAG_POSTSCRIPT_END + ">" + Form.cdata(postscriptEnd) + "</" + Form.FBTAG_POSTSCRIPT_END + ">");
        
        
        if (stylePrefix != null)
            b.append("\n" + indent + "<" + Form.FBTAG_STYLE_PREFIX + ">" + stylePrefix + "</" + Form.FBTAG_STYLE_PREFIX + ">");
        
        if (rows != null)
            b.append("\n" + indent + "<" + Form.FBTAG_ROWS + ">" + rows + "</" + Form.FBTAG_ROWS + ">");
        
        if (cols != null)
            b.append("\n" + indent + "<" + Form.FBTAG_COLS + ">" + cols + "</" + Form.FBTAG_COLS + ">");
        
        
        // Empty when nothing is set locally, which gives toXML an element with no children.
        return b.toString();
    }
    
}
