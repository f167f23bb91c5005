/*
 * Stand-in for OpenCms 6: a new random UUID.
 */
package org.opencms.util;

import java.util.UUID;

public class CmsUUID {

	private UUID uuid = UUID.randomUUID();

	public String toString() {
		return uuid.toString();
	}
}
