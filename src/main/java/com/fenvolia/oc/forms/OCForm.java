package com.fenvolia.oc.forms;

import com.fenvolia.forms.Form;
import com.fenvolia.oc.OCCache;
import com.fenvolia.oc.OCCachedXmlDocument;
import com.fenvolia.oc.OCUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.opencms.file.CmsObject;
import org.opencms.file.CmsResource;
import org.opencms.jsp.CmsJspBean;
import org.opencms.main.CmsException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class OCForm extends Form {
	/**
	 * Maps a VFS path to its parsed root element and the time it was stored; both getInstance
	 * overloads lock on the class, so reads and writes never overlap.
	 */
	private static Map formsCache = new HashMap();	
	private static String CACHE_TIMESTAMP = "timestamp";
	private static String CACHE_INSTANCE = "instance";
	/**
	 * Reads the XML through the application's cached document and sets the form locale from the
	 * request. Every call returns a new OCForm, so only the parsed document is shared.
	 */
	public static synchronized OCForm getInstance(CmsJspBean cms, String xmlfile) throws CmsException {
		Element root = OCCachedXmlDocument.getCachedXmlDocument(OCCache.getAppInstance(cms), cms, xmlfile).getDocumentElement();
		OCForm retval = new OCForm(cms.getCmsObject());
		retval.parseForm(root);
		retval.setLocale(cms.getRequestContext().getLocale());
		return retval;
	}
	/**
	 * Gets a form from an xml-file - reloading the xml-file only if it has been modified since it was cached
	 * 
	 * @param cms - the cms object used for loading the xml-file from the vfs and for the field renders
	 * @param xmlfile
	 * @return
	 * @throws ParserConfigurationException 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws CmsException
	 */
	public static synchronized OCForm getInstance(CmsObject cms, String xmlfile) throws ParserConfigurationException, SAXException, IOException, CmsException {
		Element root = null;
		Map m = (Map)formsCache.get(xmlfile);
		if (m != null) {
			// The timestamp is when the entry was stored, not the file's date: a file modified at
			// or before it counts as current, and a later change forces a reload.
			long timestamp = ((Date)m.get(CACHE_TIMESTAMP)).getTime();
			CmsResource f = cms.readResource(xmlfile);
			if (f != null && f.getDateLastModified() <= timestamp) root = (Element)m.get(CACHE_INSTANCE);
		}
		// either not cached or the cached instance being outdated
		if (root == null) {
			root = OCUtils.loadXMLFileFromVFS(cms, xmlfile).getDocumentElement();
			m = new HashMap();
			m.put(CACHE_INSTANCE, root);
			m.put(CACHE_TIMESTAMP, new Date());
			formsCache.put(xmlfile, m);
		}
		OCForm retval = new OCForm(cms);
		retval.parseForm(root);
		return retval;
	}

	/**
	 * Registers the selector renders under file-selector and date-selector; both keep this cms
	 * object.
	 */
	public OCForm(CmsObject cms) {

		// assigning various fieldrenders
		setFieldRender("file-selector", new OCFileSelectorInputFieldRender(cms));
		setFieldRender("date-selector", new OCDateSelectorInputFieldRender(cms));
	}
}
