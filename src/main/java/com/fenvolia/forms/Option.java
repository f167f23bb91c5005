/*
 * Models one choice of a list field: either a value plus labels keyed by locale, or a group entry
 * that carries neither. populateFromNode reads label and value elements and fills whichever is
 * missing from the other. toXML writes them back under the node's own tag name.
 */
package com.fenvolia.forms;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An options consists of a displayable label and a returned value.
 */
public class Option
{
    /**
     * Taken from the XML element name. "group" marks a group entry, and any name other than
     * "option" leaves labels and value unread.
     */
    private String tagName;
    /**
     * Maps locale to label text and is created lazily. The empty-string key holds the default
     * label.
     */
    private HashMap labels;
    private String value;
    
    /**
     * Encapsulating form that this option uses for information on default
     * locality.
     */
    protected Form form;
    
    /**
     * Constructor for Option
     */
    public Option(Form form)
    {
        this.form = form;
        this.tagName = "option"; //default
    }
    
    /**
     * Constructs a new {@link com.fenvolia.forms.Option} from
     * an XML node read from a serialized {@link Form}
     */
    public Option(Form form, Node opt)
    {
        this.form = form;
        populateFromNode(opt);
    }
    
    public String tagName()
    {
        return tagName;
    }
    
    public boolean isGroup()
    {
        return "group".equals(tagName());
    }
    
    public void populateFromNode(Node opt)
    {
        this.tagName = opt.getNodeName();
        // Only option elements carry label and value children; for any other tag only the tag name
        // is kept.
        if ("option".equals(tagName()))
        {
            NodeList list = opt.getChildNodes();
            int len = list.getLength();
            boolean gotLbl = false;
            boolean gotVal = false;
            for (int i = 0; i < len; i++)
            {
                Node c = list.item(i);
                if (c.getNodeType() == Node.ELEMENT_NODE)
                {
                    if ("label".equals(c.getNodeName()))
                    {
                        String lbl = Form.collectText(c);
                        String loc = "";
                        NamedNodeMap attrs = c.getAttributes();
                        for (int ii = 0; ii < attrs.getLength(); ii++)
                        {
                            Node attr = attrs.item(ii);
                            String an = attr.getNodeName();
                            if (an.equals("locale"))
                                loc = Form.collectText(attr);
                        }
                        // A label without a locale attribute becomes the default label. Repeated
                        // labels for one locale keep the last.
                        setLabel(lbl, loc);
                        gotLbl = true;
                    }
                    else if ("value".equals(c.getNodeName()))
                    {
                        setValue(Form.collectText(c));
                        gotVal = true;
                    }
                }
            }
            // Fills the missing half from the other, e.g. a lone label "Red" also becomes the
            // value "Red". Only the default-locale label is copied, so an option with only
            // localized labels gets a null value.
            if (gotLbl && !gotVal)
                setValue(getLabel(""));
            else if (!gotLbl && gotVal)
                setLabel(getValue(), "");
            else if (!gotLbl && !gotVal)
            {
                //must be a degenerate option with plain text content, used as both label and value
                String txt = Form.collectText(opt);
                setLabel(txt, "");
                setValue(txt);
            }
        }
    }
    
    public String getLabel()
    {
        // Tries the form's locale first, then the default label, and returns null if neither
        // exists.
        String retval = getLabel(form.getLocale());
        if (retval == null && labels != null)
            retval = (String) labels.get("");
        return retval;
    }
    
    public void setLabel(String str)
    {
        setLabel(str, "");
    }
    
    public String getLabel(String locale)
    {
        if (labels != null)
            return (String) labels.get(locale);
        return null;
    }
    
    public void setLabel(String str, String locale)
    {
        if (labels == null)
            labels = new HashMap();
        labels.put(locale, str);
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String toXML(String indent)
    {
        return "\n" + indent + "<" + tagName() + ">" + childrenToXML(indent + "    ") + "\n" + indent + "</" + tagName() + ">";
    }
    
    public String childrenToXML(String indent)
    {
        StringBuffer b = new StringBuffer();
        // Groups serialize as an empty element of their tag name.
        if (!isGroup())
        {
            if (labels != null)
            {
                Iterator it = labels.keySet().iterator();
                while (it.hasNext())
                {
                    String loc = (String) it.next();
                    // Label order follows HashMap iteration. The default label is written without
                    // a locale attribute.
                    if ("".equals(loc))
                        b.append("\n" + indent + "<" + Form.FBTAG_LABEL + ">" + Form.cdata((String) labels.get(loc)) + "</" + Form.FBTAG_LABEL + ">");
                    else
                        b.append("\n" + indent + "<" + Form.FBTAG_LABEL + " " + Form.FBATTR_LOCALE + "=\"" + loc + "\">" + Form.cdata((String) labels.get(loc)) + "</" + Form.FBTAG_LABEL + ">");
                }
            }
            
            if (getValue() != null)
                b.append("\n" + indent + "<" + Form.FBTAG_VALUE + ">" + Form.cdata(getValue()) + "</" + Form.FBTAG_VALUE + ">");
            
        }
        return b.toString();
    }
    
}
