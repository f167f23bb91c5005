package com.fenvolia.oc;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.opencms.file.CmsObject;
import org.opencms.main.CmsException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Helpers for reading resources from the VFS.
 */
public class OCUtils {

	/**
	 * Reads the file from the VFS and parses it as XML.
	 */
	public static Document loadXMLFileFromVFS(CmsObject cmso, String path) throws ParserConfigurationException, SAXException, IOException, CmsException {
		byte[] contents = cmso.readFile(path).getContents();
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(contents));
	}
}
