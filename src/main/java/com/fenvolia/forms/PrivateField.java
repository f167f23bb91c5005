package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * A read-only field that carries a value in a form but renders no HTML.
 *
 */
public class PrivateField extends A_SingleValueField
{
    
    public PrivateField(Form form)
    {
        super(form);
    }
    
    public PrivateField(Form form, Node field)
    {
        super(form, field);
    }
    
    public boolean isReadOnly()
    {
        return true;
    }
    
    /**
     * Renders nothing, so the value stays in the form but never reaches the page. isReadOnly is
     * always true.
     */
    public String toHTML() throws UnknownFieldRenderException
    {
        return "";
    }
    
}
