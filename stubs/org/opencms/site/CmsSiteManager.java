/*
 * Stand-in for OpenCms 6: the site manager; the current site is the one the CmsObject holds.
 */
package org.opencms.site;

import org.opencms.file.CmsObject;

public class CmsSiteManager {

	public static CmsSite getCurrentSite(CmsObject cms) {
		return new CmsSite(cms.getSiteRoot());
	}
}
