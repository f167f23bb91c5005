package com.fenvolia.forms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Node;

/**
 * Check the value of the field against a regular expression pattern.
 * E.g. <code>
 * &lt;validate&gt;regexValidatator&lt;/validate&gt;
 * &lt;pattern&gt;[a-zA-Z]*&lt;/pattern&gt;
 * </code>
 * <p>
 * If the pattern is null, will return false.
 * </p><p>
 * If the value is null, will return true.
 * </p>
 */

public class RegExValidator extends A_Validator
{
	/**
	 * patternStr keeps the text as given. pattern is its compiled form, and is null when that text
	 * is null or does not compile.
	 */
	private String patternStr;
	private Pattern pattern;

	public RegExValidator(Form f)
	{
		super( f );
	}

	public RegExValidator(Form f, Node n)
	{
		super( f, n );
	}

	public boolean validate(I_Field f)
	{
		// This check comes first, so a missing or uncompilable pattern fails every value, even an
		// empty one.
		if( pattern == null )
		{
			return false;
		}

		String value = f.getValue();

		if( value == null || value.length() == 0 )
		{
			return true; // A null or 0 length value is valid. If not allowed, them make it required.
		}

		Matcher matcher = pattern.matcher(value);
		// matches() needs the whole value to match: "[a-zA-Z]*" rejects "ab1".
		return matcher.matches();
	}

	public boolean handleChildNode( Node child, short childType, String childName )
	{
		// The parent handles its own children first, and only an unclaimed "pattern" element is
		// taken here.
		if( super.handleChildNode( child, childType, childName ) ) { return true; }
		else if( childType == Node.ELEMENT_NODE )
		{
			if( childName.equals( "pattern" ) ) { setPattern( Form.collectText( child ) ); return true; }
		}
		return false;
	}

	public String getPattern()
	{
		return patternStr;
	}

	public void setPattern( String regex )
	{
		this.patternStr = regex;
		if( patternStr == null )
		{
			pattern = null;
		}
		else
		{
			try
			{
				pattern = Pattern.compile( patternStr );
			}
			catch( PatternSyntaxException e )
			{
				// The bad text stays in patternStr, so childrenToXML still writes it, while
				// validate fails.
				pattern = null;
			}
		}
	}

	public String childrenToXML( String indent )
	{
		String tmp = super.childrenToXML( indent );
		if( tmp == null && getPattern() == null ) { return null; }
		StringBuffer b = new StringBuffer();
		if( tmp != null )
		{
			b.append( tmp );
		}
		if( getPattern() != null )
		{
			b.append( "\n" + indent + "<" + Form.FBTAG_PATTERN + ">" + Form.cdata( getPattern() ) + "</" + Form.FBTAG_PATTERN + ">" );
		}
		return b.toString();
	}

}
