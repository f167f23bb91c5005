/*
 * Passes its Form and optional DOM Node straight to A_MultiValueList.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;

public class SelectList extends A_MultiValueList
{
	public SelectList(Form f)
	{
		super( f );
	}

	public SelectList(Form f, Node n)
	{
		super( f, n );
	}

}
