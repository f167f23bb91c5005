package com.fenvolia.records;

/**
 * Raised by record factories and records; the cause is the failure underneath.
 */
public class RecordException extends Exception {
	static final long serialVersionUID = 1L;
	public RecordException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
	public RecordException(Throwable arg0) {
		super(arg0);
	}
}
