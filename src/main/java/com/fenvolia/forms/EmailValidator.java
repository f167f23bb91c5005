package com.fenvolia.forms;

import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * Check the value of the field for an e-mail address.
 * E.g. <code>&lt;email&gt;&lt;error&gt;Not an e-mail address&lt;/error&gt;&lt;/email&gt;</code>
 * <p>
 * If the value is null or empty, will return true.
 * </p>
 */

public class EmailValidator extends A_Validator
{
	private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

	public EmailValidator(Form f, Node n)
	{
		super( f, n );
	}

	public boolean validate(I_Field f)
	{
		String value = f.getValue();
		if( value == null || value.length() == 0 )
		{
			return true; // A null or 0 length value is valid. If not allowed, them make it required.
		}
		return EMAIL_PATTERN.matcher(value).matches();
	}

}
