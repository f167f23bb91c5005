/*
 * Stand-in for OpenCms 6: a site, known by its root.
 */
package org.opencms.site;

public class CmsSite {

	private String siteRoot;

	public CmsSite(String siteRoot) {
		this.siteRoot = siteRoot;
	}

	public String getSiteRoot() {
		return siteRoot;
	}
}
