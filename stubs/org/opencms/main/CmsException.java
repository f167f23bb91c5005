/*
 * Stand-in for OpenCms 6: the checked exception of the OpenCms API, written from this
 * library's callers only.
 */
package org.opencms.main;

public class CmsException extends Exception {

	static final long serialVersionUID = (long)1;

	public CmsException(String message) {
		super(message);
	}

	public CmsException(String message, Throwable cause) {
		super(message, cause);
	}
}
