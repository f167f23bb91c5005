package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * A single valued button Field.
 */

public class ButtonField extends A_SingleValueField {
    private String type;

    /**
    * Constructs an empty button Field of the given type.
    */

    public ButtonField( Form form, String type ) {
        super(form);
        this.type = type;
    }

    /**
    * Constructs a button Field of the given type from a DOM node.
    */

    public ButtonField( Form form, Node field, String type) {
        super(form, field);
        // Assigned only after the super constructor has parsed the node. Parsing records the node
        // name and does not call tagName, so the type being null at that point has no effect.
        this.type = type;
    }

    /**
     * Return the tag name, which is the button type.
     */
    public String tagName() {
        // toXML writes the type as the element name instead of the parsed node name.
        return type;
    }
    /**
    * Returns the type of this button
    */
    public String type() {
        return type;
    }

}
