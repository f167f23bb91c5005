package com.fenvolia.forms;

/**
 * Renders a single field.
 *
 */
public interface I_FieldRender
{
	/**
	 * Returns the markup for one field; a failure is reported as UnknownFieldRenderException.
	 */
	public String render(I_Field field) throws UnknownFieldRenderException;
}
