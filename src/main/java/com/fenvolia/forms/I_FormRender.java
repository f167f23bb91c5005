package com.fenvolia.forms;

/**
 * Renders a form, e.g. to HTML as the DefaultFormRender does.
 *
 */
public interface I_FormRender
{
	/**
	 * DefaultFormRender passes on exceptions thrown by each field's toHTML().
	 */
	public String render(Form form) throws UnknownFieldRenderException;
}
