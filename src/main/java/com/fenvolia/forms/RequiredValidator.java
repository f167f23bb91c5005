package com.fenvolia.forms;

import org.w3c.dom.Node;

/**
 * Check the value of the field for null or 0 length string.
 * E.g. <code>&lt;validate&gt;requiredValidator&lt;/validate&gt;</code>
 */

public class RequiredValidator extends A_Validator
{
	public RequiredValidator(Form f)
	{
		super( f );
	}

	public RequiredValidator(Form f, Node n)
	{
		super( f, n );
	}

	public boolean validate(I_Field f)
	{
		String val = f.getValue();
		// Only null and "" fail; a value of only spaces passes.
		return (val == null || val.length() <= 0) ? false : true;
	}

}
