/*
 * Stand-in for OpenCms 6: the workplace, for the path of its resources.
 */
package org.opencms.workplace;

public class CmsWorkplace {

	private static final String RESOURCES_PATH = "/system/workplace/resources/";

	public static String getResourceUri(String name) {
		return RESOURCES_PATH + name;
	}
}
