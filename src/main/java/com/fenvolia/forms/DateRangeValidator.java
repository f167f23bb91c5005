package com.fenvolia.forms;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Make sure a timestamp entered by the user is in reasonable restrictions.
 *
 */
public class DateRangeValidator extends A_RangeValidator
{
	public DateRangeValidator(Form form) { super(form); }
	public DateRangeValidator(Form form, Node node) { super(form, node); }
	
	/**
	 * Return false if the value of the field is before MIN or after MAX.
	 * An empty field is valid.
	 */
	public boolean validate(I_Field field) throws ParseException
	{
		Date minimum = null;
		Date maximum = null;

		// The bounds are parsed with the field's own format, so they must match its pattern. A
		// bound that does not parse throws ParseException, even when the field is empty.
		if (getMin() != null) minimum = ((DateFormat)field.getFormat().formatter()).parse(getMin());
		if (getMax() != null) maximum = ((DateFormat)field.getFormat().formatter()).parse(getMax());

		if (field.getValue() == null || field.getValue().length() == 0) return true;
		Date val = ((DateFormat)field.getFormat().formatter()).parse(field.getValue());
		
		// Both bounds are inclusive: a value equal to min or max passes.
		if ((minimum != null) && (minimum.compareTo(val) > 0)) return false;
		if ((maximum != null) && (maximum.compareTo(val) < 0)) return false;
		
		return true;
	}	
}
