package com.fenvolia.forms;

import java.math.BigDecimal;

import org.w3c.dom.Node;

/**
 * Check the value of the field against an upper and/or a lower bound.
 * E.g. <code>
 * &lt;validate&gt;rangeValidator&lt;/validate&gt;
 * &lt;min&gt;0&lt;/min&gt;
 * &lt;max&gt;10&lt;/max&gt;
 * </code>
 * <p>
 * If either min or max is null, then it is considered non existant.
 * </p><p>
 * min and max will be parsed as big decimal values.
 * </p><p>
 * If the value is null or empty, will return true.
 * </p>
 */

public class RangeValidator extends A_RangeValidator
{
	/**
	 * Binds the validator to its form without reading any settings.
	 */
	public RangeValidator(Form f)
	{
		super( f );
	}

	public RangeValidator(Form f, Node n)
	{
		super( f, n );
	}

	public boolean validate(I_Field f)
	{
		BigDecimal min = null;
		BigDecimal max = null;
		if( this.getMin() != null )
		{
			// Bounds are parsed on every call, so a non-numeric min or max makes the BigDecimal
			// constructor throw NumberFormatException.
			min = new BigDecimal( this.getMin() );
		}
		if( this.getMax() != null )
		{
			max = new BigDecimal( this.getMax() );
		}

		if(  f.getValue() == null || f.getValue().length() == 0 )
		{
			return true;
		}

		// A value that is not a number throws NumberFormatException here.
		BigDecimal val = new BigDecimal( f.getValue() );
		// compareTo ignores scale, so "10" equals "10.00", and both bounds are inclusive.
		if( min != null && min.compareTo( val ) == 1 ) { return false; }
		if( max != null && max.compareTo( val ) == -1 ) { return false; }

		return true;
	}

}
