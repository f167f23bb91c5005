package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * Hidden field. Usually not visible to the user. Can receive only a single value.
 *
 */
public class HiddenField extends A_SingleValueField
{
	public HiddenField(Form form){ super(form); }

	public HiddenField(Form form, Node field){ super(form, field); }

	/**
	 * Fixed at one value. DefaultFormRender writes these before the layout's form begin.
	 */
	public int cardinality(){ return CARDINALITY_ONE; }
}
