package com.fenvolia.forms;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Base implementation for Field interface
 * This class provides a default reusable functionality for a single
 * valued list field.
 */

public abstract class A_SingleValueList extends A_SingleValueField {
    /**
     * Replaces the always-null options of A_SingleValueField.
     */
    private List options;
    private String ignore;
    /**
     * Constructs an empty Field for the given form.
     */

    public A_SingleValueList( Form form ) {
        super(form);
    }

    /**
     * Constructs a Field from a DOM node.
     */

    public A_SingleValueList( Form form, Node field) {
        super(form, field);
    }

    /**
     * Parses the <code>node</code> into an internal representation.
     */
    public boolean handleChildNode( Node child, short childType, String childName ) {
        if( super.handleChildNode(child, childType, childName) ) {
            return true;
        }
        if ( childType == Node.ELEMENT_NODE ) {
            if ( childName.equals("option") ) {
                addOption(new Option(form, child));
                return true;
            } else if ( childName.equals("ignore") ) {
                setIgnore(Form.collectText(child));
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the options of the field.
     * @return A <code>List</code> of <code>Options</code> representing the values of this field
     */
    public List getOptions() {
        return options;
    }

    /**
     * Sets the options of the field.
     */
    public void setOptions( List options ) {
        this.options = options;
    }

    /**
     * Adds an option to the field.
     */
    public void addOption( Option opt ){
        if (options == null) {
            options = new ArrayList();
        }
        options.add(opt);
    }

    /**
     * Removes an option from the field's option-list.
     */
    public void removeOption( Option opt ) {
        if ( options != null ) {
            options.remove( opt );
        }
    }

    /**
     * Return an ignore (null) value for this field
     */
    public String getIgnore() {
        return ignore;
    }

    /**
     * Set an ignore (null) value for this field
     */
    public void setIgnore(String ignore) {
        this.ignore = ignore;
        // Setting ignore also clears a matching value already set, so the result does not depend
        // on whether value or ignore comes first in the XML. For example, ignore "-" with value
        // "-" leaves null either way.
        if (ignore != null && ignore.equals(getValue())) {
            super.setValue(null);
        }
    }

    /**
     * Sets the value of the field.
     */
    public void setValue( String value ) {
        // setValue and setValues in A_SingleValueField both reach this override, so the ignore
        // value is filtered there as well.
        if (value != null && value.equals(getIgnore())) {
            super.setValue(null);
        } else {
            super.setValue(value);
        }
    }

    /**
     * Get the xml for the children of the field like value where applicable.
     */
    public String childrenToXML(String indent, boolean inclVal) {
        String tmp = super.childrenToXML(indent, inclVal);
        if (tmp == null && getValue() == null && getIgnore() == null && getOptions() == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        if (tmp != null) {
            b.append(tmp);
        }
        // Ignore and options are written after the value from the superclass output.
        if (getIgnore() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_IGNORE + ">" + getIgnore() + "</" + Form.FBTAG_IGNORE + ">");
        }
        if (getOptions() != null) {
            for (int i = 0; i < getOptions().size(); i++) {
                Option opt = (Option) getOptions().get(i);
                b.append(opt.toXML(indent));
            }
        }
        return b.toString();
    }
}
