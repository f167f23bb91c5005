/*
 * Stand-in for OpenCms 6: thrown by CmsMessages for a key its bundle lacks.
 */
package org.opencms.i18n;

public class CmsMessageException extends RuntimeException {

	static final long serialVersionUID = (long)1;

	public CmsMessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
