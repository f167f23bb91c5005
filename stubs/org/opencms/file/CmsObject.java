/*
 * Stand-in for OpenCms 6: the VFS access object. Its VFS is a local folder given when it is
 * created, so the VFS path /a/b.xml is the file a/b.xml in that folder. It also holds the site
 * root that CmsSiteManager reports.
 */
package org.opencms.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.opencms.main.CmsException;

public class CmsObject {

	private File root;
	private String siteRoot;

	public CmsObject(File root, String siteRoot) {
		this.root = root;
		this.siteRoot = siteRoot;
	}

	public String getSiteRoot() {
		return siteRoot;
	}

	/** The local file behind a VFS path, or a CmsException when there is none. */
	private File getLocalFile(String path) throws CmsException {
		File f = new File(root, path == null ? "" : path);
		if (path == null || !f.exists()) throw new CmsException("Resource not found: \""+path+"\"");
		return f;
	}

	public CmsResource readResource(String path) throws CmsException {
		return new CmsResource(getLocalFile(path));
	}

	public CmsFile readFile(String path) throws CmsException {
		File f = getLocalFile(path);
		try {
			return new CmsFile(f, Files.readAllBytes(f.toPath()));
		} catch (IOException e) {
			throw new CmsException("Failed to read file: \""+path+"\"", e);
		}
	}
}
