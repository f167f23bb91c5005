/*
 * Passes its Form and optional DOM Node straight to A_SingleValueList.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;

public class SubmitList extends A_SingleValueList
{
	public SubmitList(Form f)
	{
		super( f );
	}

	public SubmitList(Form f, Node n)
	{
		super( f, n );
	}

}
