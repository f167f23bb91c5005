package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * This is an HTML field of type INPUT. Its tag name is the type it was
 * created with.
 *
 */
public class InputField extends A_SingleValueField
{
	private String type;


	/**
	 * The type also serves as the XML tag name, so each input type gets its own tag.
	 */
	public InputField(Form form, String type) { super(form); this.type = type; }
	public InputField(Form form, Node field, String type) { super(form, field); this.type = type; }


	public String tagName() { return type; }
	public String type() { return type; }
}
