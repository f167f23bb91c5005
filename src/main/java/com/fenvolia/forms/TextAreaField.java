/*
 * Passes its Form and optional DOM Node straight to A_SingleValueField.
 */
package com.fenvolia.forms;

import org.w3c.dom.Node;

public class TextAreaField extends A_SingleValueField
{
	public TextAreaField(Form f)
	{
		super( f );
	}

	public TextAreaField(Form f, Node n)
	{
		super( f, n );
	}

}
