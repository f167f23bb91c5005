/*
 * Stand-in for OpenCms 6: the request context of a JSP bean; the locale is the request's.
 */
package org.opencms.file;

import java.util.Locale;

public class CmsRequestContext {

	private Locale locale;

	public CmsRequestContext(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
