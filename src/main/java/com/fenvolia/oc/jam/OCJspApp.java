/*
 * Builds JspApp instances from an XML definition stored in the OpenCms VFS, caching the parsed
 * root element per file path and reparsing only when the resource's last-modified date is after
 * the time it was cached. Also derives an application name and a prefix from the request folder's
 * last path segment, each of which a searched property can override.
 */
package com.fenvolia.oc.jam;

import com.fenvolia.jam.JspApp;
import com.fenvolia.oc.OCUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.opencms.file.CmsObject;
import org.opencms.file.CmsResource;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.main.CmsException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class OCJspApp extends JspApp {

	/**
	 * Maps each XML path to a small map holding the parsed root element and the Date it was
	 * loaded; shared by all callers and accessed only inside the synchronized getInstance.
	 */
	private static Map	appsCache = new HashMap();
	private static String CACHE_TIMESTAMP = "timestamp";
	private static String CACHE_INSTANCE = "instance";
	
	public OCJspApp() {	
	}
	
	public static synchronized OCJspApp getInstance(CmsObject cmso, String xmlfile) 
		throws ParserConfigurationException, SAXException, IOException, CmsException
	{
		Element root = null;
		Map m = (Map)appsCache.get(xmlfile);
		if (m != null) {
			// A cached element is reused only when the resource is found and was last modified no
			// later than the load time; otherwise root stays null and the file is loaded again.
			long timestamp = ((Date)m.get(CACHE_TIMESTAMP)).getTime();
			CmsResource f = cmso.readResource(xmlfile);
			
			if (f != null && f.getDateLastModified() <= timestamp) {
				root = (Element)m.get(CACHE_INSTANCE);
			}
		}
		if (root == null) {
			root = OCUtils.loadXMLFileFromVFS(cmso, xmlfile).getDocumentElement();
			m = new HashMap();
			m.put(CACHE_INSTANCE, root);
			m.put(CACHE_TIMESTAMP, new Date());
			appsCache.put(xmlfile, m);
		}
		// A new OCJspApp is built on every call, even on a cache hit, so only the parsed element
		// is shared between callers.
		OCJspApp retval = new OCJspApp();
		retval.parseNode(root);
		return retval;
	}

	public static String appFolder(CmsJspActionElement cms) {
		return cms.info("opencms.request.folder");
	}
	
	public static String appName(CmsJspActionElement cms) {
		String folder = appFolder(cms);
		
		// get rid of any trailing slash:
		int idx = folder.lastIndexOf("/");
		// Example: "/apps/news.en/" becomes "/apps/news.en", and the slash search moves back to
		// index 5, so the segment taken is "news.en".
		if (idx == folder.length()-1) {
			folder = folder.substring(0, idx);
			idx = folder.lastIndexOf("/");
		}
				
		String name;
		if (idx != -1) {
			name = folder.substring(idx+1);
		} else {
			name = folder;
		}
		
		// strip off any file suffix:
		idx = name.lastIndexOf(".");
		// Trace: "news.en" becomes "news"; a segment with no dot is kept whole.
		if (idx != -1) {
			name = name.substring(0, idx);
		}
		
		// The derived name is only the default: a jam_name property found by searching takes
		// precedence.
		name = cms.property("jam_name", "search", name);

		return name;
	}
	
	public static String appPrefix(CmsJspActionElement cms) {
		String folder = cms.info("opencms.request.folder");
		
		// get rid of any trailing slash:
		int idx = folder.lastIndexOf("/");
		if (idx == folder.length()-1) {
			folder = folder.substring(0, idx);
			idx = folder.lastIndexOf("/");
		}
		
		String name;
		if (idx != -1) {
			name = folder.substring(idx+1);
		} else {
			name = folder;
		}
		
		// get suffix:
		String prefix;
		// Unlike appName, this keeps the part after the last dot, so "news.en" gives the prefix
		// "en:", while a segment with no dot falls back to JAM_DEFAULT_PREFIX.
		idx = name.lastIndexOf(".");
		if (idx == -1) {
			prefix = JAM_DEFAULT_PREFIX;
		} else {
			prefix = name.substring(idx+1) + ":";
		}		
		
		prefix = cms.property("jam_prefix", "search", prefix);

		return prefix;
	}
}
