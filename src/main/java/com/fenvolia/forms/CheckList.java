package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * This field displays as a list of check boxes. Its view is closest to a multiple
 * selection list box. 
 *
 */
public class CheckList extends A_MultiValueList
{
	/**
	 * All behaviour comes from A_MultiValueList; the constructors only pass arguments up.
	 */
	public CheckList(Form form){ super(form); }

	public CheckList(Form form, Node field){ super(form, field); }
}
