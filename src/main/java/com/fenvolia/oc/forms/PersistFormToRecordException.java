/*
 * Checked exception for form persistence failures; OCFormUtils wraps any error from a persistence
 * class in it, keeping the cause.
 */
package com.fenvolia.oc.forms;

public class PersistFormToRecordException extends Exception {
	static final long serialVersionUID = 1L;
	public PersistFormToRecordException() {
	}
	public PersistFormToRecordException(String arg0) {
		super(arg0);
	}
	public PersistFormToRecordException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
	public PersistFormToRecordException(Throwable arg0) {
		super(arg0);
	}
}
