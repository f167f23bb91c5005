package com.fenvolia.templating;

/**
 * Raised by template engines when a template cannot be read or processed.
 */
public class TemplatingException extends Exception {
	static final long serialVersionUID = 1L;
	public TemplatingException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
