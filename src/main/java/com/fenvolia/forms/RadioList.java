/*
 * Another A_SingleValueList with no behaviour of its own; both constructors simply delegate.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;

public class RadioList extends A_SingleValueList
{
    
    public RadioList(Form form)
    {
        super(form);
    }
    
    public RadioList(Form form, Node field)
    {
        super(form, field);
    }
    
}
