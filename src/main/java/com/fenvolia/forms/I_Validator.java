package com.fenvolia.forms;

import java.text.ParseException;

/**
 * Any field validator has to implement this interface.
 * E.g., to force a field to hold only characters of a specific pattern,
 * you have to implement this interface.
 *
 */
public interface I_Validator
{
	public String tagName();
	
	/**
	 * The message is for a false result. A ParseException from validate() is a separate outcome
	 * that callers must handle.
	 */
	public String getErrorMessage();
	
	/**
	 * Validate any field. Return true if the field's value is valid.
	 * May throw a ParseException.
	 */
	public boolean validate(I_Field field) throws ParseException;

	/**
	 * Hook
	 * Create XML from the object tree.
	 */
	public String toXML(String indent);
}
