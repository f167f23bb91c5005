package com.fenvolia.forms;

import java.util.List;

/**
 * You'll need an implementation of a Field in order to use Forms. This interface
 * is the minimum required for a Field to work correctly.
 *
 */
public interface I_Field
{
	/**
	 * The possible cardinalities of a field.
	 */
	public static final int CARDINALITY_NONE = 0;
	/**
	 * These are the return values of cardinality(). They are distinct ints, so compare them with
	 * ==.
	 */
	public static final int CARDINALITY_ONE = 1;
	public static final int CARDINALITY_MULTIPLE = 2;

/**
 * Return the XML tag name of this field.
 */
	public String tagName();

/**
 * Return the ident of this field. This is usually also a UI element name, and must be unique.
 * The name, which may be non-unique, is returned from getName(). 
 */
	public String getIdent();

/**
 * Return the name to be used for a UI. This might be different from the ident.
 */
	public String getName();

/**
 * Return null or a single value. Use getValues() if you expect more than one value.
 */
	public String getValue();

/**
 * Set the value of the Field.
 *
 * @param value
 */
	public void setValue(String value);

/**
 * Get a list of Strings that represent the values of the field. If you internally
 * deal with something other than String here, you'll need to do the appropriate
 * conversions whenever getValue(s)/setValue(s) get called.
 */
	public List getValues();

/**
 * Set the values of the Field to those in the List. This is necessary to support multiple
 * selection fields.
 *
 * @param values
 */
	public void setValues(List values);

/**
 * Set the values of the Field to those in the String[] array. This is necessary to 
 * support multiple selection fields.
 *
 * @param values
 */
	public void setValues(String[] values);

	/**
	 * DateRangeValidator casts this format's formatter() to DateFormat, so any field it checks
	 * needs a date-type format. For an unknown type, formatter() returns null.
	 */
	public FieldFormat getFormat();

	/**
	 * A raw List like getValues(); its element type is left to the implementation.
	 */
	public List getOptions();

	public void setOptions(List options);

/**
 * Validate the field.
 */
	public int validate();

/**
 * Return a list of error messages in order to give feedback for an invalidated form.
 */
	public List getErrorMessages();

/**
 * Clear the error messages for this field.
 */
	public void clearErrorMessages();

/**
 * Add an error message for this field.
 *
 * @param msg
 */
	public void addErrorMessage(String msg);

/**
 * The Cardinality of this Field.
 */
	public int cardinality();

/**
 * The Form that this Field is part of.
 */
	public Form form();

/**
 * Whether this Field is read only.
 */
	public boolean isReadOnly();

/**
 * The resulting HTML for the Field.
 */
	public String toHTML() throws UnknownFieldRenderException;

/**
 * Create XML from the object tree.
 * Hook
 * A newline always precedes the outputted value. This does not produce a newline
 * at the end of the xml string!
 * Use the specified indentation for all subsequent Tags that will be written.
 *
 * @param indent
 * @param inclVal
 */
	public String toXML(String indent, boolean inclVal);
}
