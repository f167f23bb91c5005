/*
 * Stand-in for OpenCms 6: a file of the stand-in VFS with its contents.
 */
package org.opencms.file;

import java.io.File;

public class CmsFile extends CmsResource {

	private byte[] contents;

	public CmsFile(File file, byte[] contents) {
		super(file);
		this.contents = contents;
	}

	public byte[] getContents() {
		return contents;
	}
}
