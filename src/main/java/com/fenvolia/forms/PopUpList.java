/*
 * Adds nothing to A_SingleValueList; both constructors simply forward their arguments.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;

public class PopUpList extends A_SingleValueList
{
    public PopUpList(Form form)
    {
        super(form);
    }
    
    public PopUpList(Form form, Node field)
    {
        super(form, field);
    }
    
}
