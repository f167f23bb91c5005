package com.fenvolia;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Test data: the test VFS folder and its XML files.
 */
public class Fixtures {
	public static final File VFS = new File("src/test/resources/vfs");

	public static Element element(String vfsPath) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(VFS, vfsPath)).getDocumentElement();
	}

	public static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
	}
}
