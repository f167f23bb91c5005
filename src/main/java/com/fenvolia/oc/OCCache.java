package com.fenvolia.oc;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import org.opencms.jsp.CmsJspBean;

/**
 * A cache shared by one web application: it is kept in the application scope of the page.
 */
public class OCCache {
	public static final String APP_ATTRIBUTE = "com.fenvolia.oc.OCCache";

	private Map entries = new HashMap();

	public static synchronized OCCache getAppInstance(CmsJspBean cms) {
		PageContext ctx = cms.getJspContext();
		OCCache retval = (OCCache)ctx.getAttribute(APP_ATTRIBUTE, PageContext.APPLICATION_SCOPE);
		if (retval == null) {
			retval = new OCCache();
			ctx.setAttribute(APP_ATTRIBUTE, retval, PageContext.APPLICATION_SCOPE);
		}
		return retval;
	}

	public synchronized Object get(Object key) {
		return entries.get(key);
	}

	public synchronized void put(Object key, Object value) {
		entries.put(key, value);
	}
}
