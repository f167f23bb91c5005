package com.fenvolia.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Base implementation for Field interface.
 * This class provides a default reusable functionality for a
 * multiple valued list field.
 */

public abstract class A_MultiValueList extends A_Field {
    /**
     * No initializer: parsing in the super constructor fills this, and an initializer would reset
     * it afterwards.
     */
    private List values;
    private List options;
    /**
     * Constructs an empty Field for the given form.
     */

    public A_MultiValueList( Form form ) {
        super(form);
    }

    /**
     * Constructs a Field from a DOM node.
     */

    public A_MultiValueList( Form form, Node field) {
        super(form, field);
    }

    /**
     * Gets the cardinality of the field. 
     */
    public int cardinality() {
        return CARDINALITY_MULTIPLE;
    }

    /**
     * Parses the <code>node</code> into an internal representation.
     */
    public boolean handleChildNode( Node child, short childType, String childName ) {
        // Base elements take precedence. Each value element appends, so repeated value elements
        // accumulate in document order.
        if( super.handleChildNode(child, childType, childName) ) {
            return true;
        }
        if ( childType == Node.ELEMENT_NODE ) {
            if ( childName.equals("value") ) {
                addValue(Form.collectText(child));
                return true;
            } else if ( childName.equals("option") ) {
                Option opt = new Option(form, child);
                addOption(opt);
                return true;
            } 
        }
        return false;
    }

    /**
     * Gets the value of the field.
     */
    public String getValue() {
       // A null list and an empty list both read as no value.
       if ( values == null || values.size() == 0 ) {
           return null;
       } else {
           return (String) values.get( 0 );
       }
    }

    /**
     * Sets the value of the field.
     */		
    public void setValue( String value ) {
        // Replaces all existing values with this single one.
        if ( values == null ) {
            values = new ArrayList();
        } else {
            values.clear();
        }
        values.add( value );
    }

    /**
     * Gets the values of the field.
     * @return A <code>List</code> of <code>String</code> representing the values of this field
     */
    public List getValues() {
        return values;
    }

    /**
     * Sets the values of the field.
     */
    public void setValues( List values ) {
        // Stores the given list itself, not a copy.
        this.values = values;
    }

    /**
     * Add a value to the field.
     */
    public void addValue( String value ) {
        if ( values == null ) {
            values = new ArrayList();
        }
        values.add( value );
    }

    /**
     * Removes a value from the field's value-list. 
     */
    public void removeValue( String value ) {
        if ( values != null ) {
            // Removes only the first equal entry.
            values.remove( value );
        }
    }

    /**
     * Sets the values for a multivalue field.
     */
    public void setValues(String[] values) {
        if ( values == null ) {
            this.values = null;
        } else {
            // A copy, so that addValue, removeValue and setValue can change it.
            this.values = new ArrayList( Arrays.asList( values ) );
        }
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
     * @param opt The <code>Option</code> to add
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
     * Gets the xml for the children of the field like value where applicable.
     */
    public String childrenToXML(String indent, boolean inclVal ) {
        String tmp = super.childrenToXML(indent, inclVal);
        // Returns null only when there is nothing at all to write, which keeps toXML's
        // self-closing case.
        if( tmp == null && getValues() == null && getOptions() == null ) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        if( tmp != null ) {
            b.append(tmp);
        }
        if( getValues() != null ) {
            for( int i = 0; i < getValues().size(); i++ ) {
                String val = (String) values.get(i);
                b.append("\n"+indent+"<"+Form.FBTAG_VALUE+">"+Form.cdata(val)+"</"+Form.FBTAG_VALUE+">");
            }
        }
        if( getOptions() != null ) {
            for( int i = 0; i < getOptions().size(); i++ ) {
                Option opt = (Option)getOptions().get(i);
                b.append(opt.toXML(indent) );
            }
        }
        return b.toString();
    }
}
