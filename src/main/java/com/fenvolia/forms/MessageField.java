/*
 * A form field with tag name message that holds one value plus optional banner text per locale.
 * getBanner picks the form's locale, falls back to the default-locale banner and fills in
 * ${value}, while handleChildNode and childrenToXML read and write banner elements.
 */
package com.fenvolia.forms;

import com.fenvolia.j.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MessageField extends A_SingleValueField
{
    public MessageField(Form form)
    {
        super(form);
    }
    
    public MessageField(Form form, Node field)
    {
        super(form, field);
    }
    
    public String tagName()
    {
        return "message";
    }
    
    /**
     * Maps locale to banner text and is created on the first setBanner. The empty-string key holds
     * the default banner.
     */
    private HashMap banners;
    /**
     * Eight characters; shorter banners cannot contain the macro, so substitution is skipped for
     * them.
     */
    private static final int VALUE_MACRO_LENGTH = "${value}".length();
    
    public String getBanner()
    {
        String retval = getBanner(form.getLocale());
        if (retval == null && banners != null)
            retval = (String) banners.get("");
        // The only macro bound is value, taken from getValue().
        if(retval != null && retval.length() >= VALUE_MACRO_LENGTH) //substitute ${value}
        	retval = StringUtils.replaceMacroStrings(retval, Collections.singletonMap("value", getValue()));
        return retval;
    }
    
    public void setBanner(String str)
    {
        setBanner(str, "");
    }
    
    public String getBanner(String locale)
    {
        if (banners != null)
            return (String) banners.get(locale);
        return null;
    }
    
    public void setBanner(String str, String locale)
    {
        if (banners == null)
            banners = new HashMap();
        // A second banner for the same locale replaces the first.
        banners.put(locale, str);
    }
    
    public boolean handleChildNode(Node child, short childType, String childName)
    {
        // Parent elements take priority, so a banner element is handled here only if the
        // superclass did not claim it.
        if (super.handleChildNode(child, childType, childName))
            return true; // is one of parent elements
        if (childType == Node.ELEMENT_NODE && childName.equals("banner"))
        {
            String v = Form.collectText(child);
            // A banner without a locale attribute is stored as the default banner.
            String l = "";
            NamedNodeMap attrs = child.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                Node attr = attrs.item(i);
                String an = attr.getNodeName();
                if (an.equals("locale"))
                    l = Form.collectText(attr);
            }
            setBanner(v, l);
            return true;
        }
        return false;
    }
    
    public String childrenToXML(String indent, boolean inclVal)
    {
        
        String tmp = super.childrenToXML(indent, inclVal);
        // Returns null when the parent wrote nothing and there is neither a value nor a banner.
        if (tmp == null && getValue() == null && banners == null)
            return null;
        
        StringBuffer b = new StringBuffer();
        if (tmp != null)
            b.append(tmp);
        
        if (banners != null)
        {
            // Banners come out in HashMap iteration order, which is unspecified. The default one
            // is written without a locale attribute.
            Iterator it = banners.keySet().iterator();
            while (it.hasNext())
            {
                String loc = (String) it.next();
                
                if ("".equals(loc))
                    b.append("\n" + indent + "<" + Form.FBTAG_BANNER + ">" + Form.cdata((String) banners.get(loc)) + "</" + Form.FBTAG_BANNER + ">");
                else
                    b.append("\n" + indent + "<" + Form.FBTAG_BANNER + " " + Form.FBATTR_LOCALE + "=\"" + loc + "\">" + Form.cdata((String) banners.get(loc)) + "</" + Form.FBTAG_BANNER + ">");
            }
        }
        
        return b.toString();
    }
}
