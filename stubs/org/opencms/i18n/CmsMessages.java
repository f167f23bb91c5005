/*
 * Stand-in for OpenCms 6: localized messages over a ResourceBundle.
 */
package org.opencms.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CmsMessages {

	private ResourceBundle bundle;

	public CmsMessages(String bundleName, Locale locale) {
		bundle = ResourceBundle.getBundle(bundleName, locale);
	}

	public String getString(String keyName) {
		try {
			return bundle.getString(keyName);
		} catch (MissingResourceException e) {
			throw new CmsMessageException("Key not found: \""+keyName+"\"", e);
		}
	}
}
