package com.fenvolia.oc;

import java.util.Date;

import org.opencms.jsp.CmsJspBean;
import org.opencms.main.CmsException;
import org.w3c.dom.Document;

/**
 * A parsed XML document from the VFS, kept in an OCCache together with the time it was read.
 */
public class OCCachedXmlDocument {
	private Document document;
	private Date timestamp;

	private OCCachedXmlDocument(Document document) {
		this.document = document;
		this.timestamp = new Date();
	}

	/**
	 * The cached document is reused while the resource has not been modified since it was read;
	 * a later change reloads it. Failures other than CmsException are wrapped in one.
	 */
	public static Document getCachedXmlDocument(OCCache cache, CmsJspBean cms, String path) throws CmsException {
		String key = OCCachedXmlDocument.class.getName() + ":" + path;
		OCCachedXmlDocument cached = (OCCachedXmlDocument)cache.get(key);
		if (cached != null && cms.getCmsObject().readResource(path).getDateLastModified() <= cached.timestamp.getTime()) {
			return cached.document;
		}
		try {
			cached = new OCCachedXmlDocument(OCUtils.loadXMLFileFromVFS(cms.getCmsObject(), path));
		} catch (CmsException e) {
			throw e;
		} catch (Exception e) {
			throw new CmsException("Failed to load XML document: \""+path+"\"", e);
		}
		cache.put(key, cached);
		return cached.document;
	}
}
