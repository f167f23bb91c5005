package com.fenvolia.forms;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Validators are assigned to fields. This is the base implementation for particular 
 * validators.
 */

public abstract class A_Validator implements I_Validator {
    protected Form form;
    private String tagName;
    /**
     * Error texts are keyed by locale, with "" holding the fallback.
     */
    private HashMap errorMessages;
    
    /**
     * Construct a validator for the given form.
     */
    public A_Validator( Form form ) {
        this.form = form;
    }

    /**
     * Construct a validator from XML.
     */
    public A_Validator( Form form, Node validator ) {
        this.form = form;
        // Parsing runs in the constructor through the overridable handleChildNode, so subclass
        // fields set while parsing must not have initializers.
        populateFromNode( validator );
    }

    /**
     * Gets the tagname of this validator
     */
    public String tagName() {
        return tagName;
    }

    /**
     * Parses a validator Node from XML and sets local field values accordingly.
     */		
    public void populateFromNode( Node validator ) {
        // The element name is kept both for toXML and as the last-resort error message.
        tagName = validator.getNodeName();
        NodeList children = validator.getChildNodes();
        int len = children.getLength();
        for ( int i = 0; i < len; ++i ) {
            Node child = children.item(i);
            short childType = child.getNodeType();
            String childName = child.getNodeName();
            handleChildNode(child, childType, childName);
        }
    }

    /**
     * Node handler which gives subclasses the ability to process
     * other then required XML presence
     */
    public boolean handleChildNode(Node child, short childType, String childName) {
        if (childType == Node.ELEMENT_NODE) {
            if (childName.equals("error")) {
                String text = Form.collectText(child);
                // An error element with no locale attribute becomes the "" fallback.
                String locale = "";
                NamedNodeMap attrs = child.getAttributes();
                for (int i = 0; i < attrs.getLength(); i++) {
                    Node attr = attrs.item(i);
                    String attrName = attr.getNodeName();
                    if (attrName.equals("locale")) {
                        locale = Form.collectText(attr);
                    }
                }
                setErrorMessage(text, locale);
                return true;
            }
        }
        return false;
    }

    public String getErrorMessage() {
        // Lookup order is form locale, then "", then the tag name, so with a tag name set this
        // never returns null. For example, a "required" validator with no error text reports
        // "required".
        String retval = getErrorMessage(form.getLocale());
        if (retval == null && errorMessages != null) {
            retval = (String) errorMessages.get("");
        }
        if (retval == null) {
            return tagName;
        } else {
            return retval;
        }
    }

    public void setErrorMessage(String message) {
        setErrorMessage(message, "");
    }

    public String getErrorMessage(String locale) {
        if (errorMessages != null) {
            return (String) errorMessages.get(locale);
        } else {
            return null;
        }
    }

    public void setErrorMessage(String message, String locale) {
        if (errorMessages == null) {
            errorMessages = new HashMap();
        }
        errorMessages.put(locale, message);
    }

    /**
     * Render the object as XML
     */
    public String toXML(String indent) {
        // A null from childrenToXML selects the self-closing form, e.g. "<required />".
        String tmp = childrenToXML(indent + "    ");
        if (tmp == null) {
            return "\n" + indent + "<" + tagName() + " />";
        }
        return "\n" + indent + "<" + tagName() + ">" + tmp + "\n" + indent + "</" + tagName() + ">";
    }

    /**
     * Render the children of this object as XML
     * @return The children portion of the xml
     */
    public String childrenToXML(String indent) {
        StringBuffer b = new StringBuffer();
        if (errorMessages != null) {
            // Keys come from a HashMap, so locales are written in no fixed order.
            Iterator it = errorMessages.keySet().iterator();
            while (it.hasNext()) {
                String loc = (String) it.next();
                if ("".equals(loc)) {
                    b.append("\n" + indent + "<" + Form.FBTAG_ERROR + ">" + Form.cdata((String) errorMessages.get(loc)) + "</" + Form.FBTAG_ERROR + ">");
                } else {
                    b.append("\n" + indent + "<" + Form.FBTAG_ERROR + " " + Form.FBATTR_LOCALE + "=\"" + loc + "\">" + Form.cdata((String) errorMessages.get(loc)) + "</" + Form.FBTAG_ERROR + ">");
                }
            }
        }
        // Null when there are no error messages. Subclasses test for this to decide whether
        // anything is written.
        if (b.length() == 0) {
            return null;
        }
        return b.toString();
    }

}
