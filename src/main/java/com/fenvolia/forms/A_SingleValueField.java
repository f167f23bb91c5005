package com.fenvolia.forms;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
* Base implementation for Field interface.
* This class hides the possibility of options, values and
* represents a single value field. A obvious example is a single text field.
**/

public abstract class A_SingleValueField extends A_Field {
    /**
     * No initializer, so a value parsed during the super constructor survives.
     */
    private String value;

    /**
    * Constructs an empty Field for the given form.
    **/
    public A_SingleValueField(Form form) {
        super(form);
    }

    /**
    * Constructs a Field from a DOM node.
    **/
    public A_SingleValueField(Form form, Node field) {
        super(form, field);
    }

    /**
    * Gets the options of the field.
    **/
    public List getOptions() {
        // Always null. setOptions discards its input, so option elements in the XML are not kept
        // here.
        return null;
    }

    /**
    * Sets the options of the field.
    **/
    public void setOptions(List options) {
        // single value fields keep no options
    }

    /**
    * Gets the cardinality of the field.
    **/
    public int cardinality() {
        return CARDINALITY_ONE;
    }

    /**
    * Parses the <code>node</code> into an internal representation.
    **/
    public boolean handleChildNode(Node child, short childType, String childName) {
        if (super.handleChildNode(child, childType, childName)) {
            return true;
        }
        if (childType == Node.ELEMENT_NODE) {
            // A repeated value element overwrites the earlier one, so the last one wins.
            if (childName.equals("value")) {
                setValue(Form.collectText(child));
                return true;
            }
        }
        return false;
    }

    /**
    * Gets the value of the field.
    **/
    public String getValue() {
        return value;
    }

    /**
    * Set the value of the field.
    **/
    public void setValue(String value) {
        this.value = value;
    }

    /**
    * Gets the values for the field.
    * @return A <code>java.util.List</code> of <code>String</code> representing the values of this field
    **/
    public List getValues() {
        // Builds a new list on each call, so changing the returned list does not change the field.
        if (value != null) {
            List l = new ArrayList();
            l.add(value);
            return l;
        } else {
            return null;
        }
    }

    /**
    * Sets the values for the field.
    **/
    public void setValues(List values) {
        // Only the first element is kept; for example, ["a", "b"] sets "a". An empty or null list
        // clears the value.
        if (values == null || values.size() == 0) {
            setValue(null);
        } else {
            setValue((String) values.get(0));
        }
    }

    /**
    * Sets the values for the field.
    **/
    public void setValues(String[] values) {
        if (values == null || values.length == 0) {
            setValue(null);
        } else {
            setValue(values[0]);
        }
    }

    /**
    * Gets the xml for the children of the field like value where applicable.
    **/
    public String childrenToXML(String indent, boolean inclVal) {
        String tmp = super.childrenToXML(indent, inclVal);
        if (tmp == null && getValue() == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        if (tmp != null) {
            b.append(tmp);
        }
        if (getValue() != null) {
            b.append("\n" + indent + "<" + Form.FBTAG_VALUE + ">" + Form.cdata(getValue()) + "</" + Form.FBTAG_VALUE + ">");
        }
        return b.toString();
    }
}
