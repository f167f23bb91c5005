package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * Range Validator constraints the values of a field to a valid range
 */

public abstract class A_RangeValidator extends A_Validator {
    /**
     * Bounds are held as the raw text from XML, and subclasses interpret them. Null means no
     * bound, and nothing is written for it.
     */
    private String min;
    private String max;

    /**
     * Construct a validator for the given form.
     */
    public A_RangeValidator(Form form) {
        super(form);
    }

    /**
     * Construct a validator from XML.
     */
    public A_RangeValidator(Form form, Node validator) {
        super(form, validator);
    }

    /**
     * Node handler which gives subclasses the ability to process
     * other then required XML presence
     */
    public boolean handleChildNode(Node child, short childType, String childName) {
        // The base handles error elements. Min and max are tried only after it declines.
        if (super.handleChildNode(child, childType, childName)) {
            return true;
        }
        if (childType == Node.ELEMENT_NODE) {
            if (childName.equals("min")) {
                setMin(Form.collectText(child));
                return true;
            } else if (childName.equals("max")) {
                setMax(Form.collectText(child));
                return true;
            }
        }
        return false;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    // -------------------------
    // Output methods
    // -------------------------

    /**
     * Get the XML representation of this class
     */
    public String childrenToXML(String indent) {
        String tmp = super.childrenToXML(indent);
        // Null when there are no error messages and no bounds, matching the base contract.
        if (tmp == null && getMin() == null && getMax() == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        if (tmp != null) {
            b.append(tmp);
        }
        if (getMin() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_MIN + ">" + getMin() + "</" + Form.FBTAG_MIN + ">");
        }
        if (getMax() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_MAX + ">" + getMax() + "</" + Form.FBTAG_MAX + ">");
        }
        return b.toString();
    }
}
