/*
 * Stand-in for OpenCms 6: XML escaping, handed on to commons-lang.
 */
package org.opencms.i18n;

import org.apache.commons.lang.StringEscapeUtils;

public class CmsEncoder {

	public static String escapeXml(String source) {
		return StringEscapeUtils.escapeXml(source);
	}
}
