package com.fenvolia;

import com.fenvolia.example.ContactFormExample;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Test data: the test VFS folder and its XML files.
 */
public class Fixtures {
	public static final File VFS = ContactFormExample.VFS;

	public static Element element(String vfsPath) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(VFS, vfsPath)).getDocumentElement();
	}

	public static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
	}

	/** Writes a file of a test VFS and sets its modification time. */
	public static void write(File vfs, String path, String content, long modified) throws Exception {
		File f = new File(vfs, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		f.setLastModified(modified);
	}
}
