/*
 * Stand-in for OpenCms 6: a resource of the stand-in VFS, which is a file or folder under the
 * local folder of a CmsObject.
 */
package org.opencms.file;

import java.io.File;

public class CmsResource {

	protected File file;

	public CmsResource(File file) {
		this.file = file;
	}

	/** The modification time of the local file. */
	public long getDateLastModified() {
		return file.lastModified();
	}
}
