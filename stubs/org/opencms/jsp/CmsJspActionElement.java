/*
 * Stand-in for OpenCms 6: the JSP action element. The requested resource is the request URI,
 * the user the request's remote user, and the properties of VFS resource R are the entries of
 * the VFS file R + ".properties" (a folder /a/ keeps them in /a/.properties).
 */
package org.opencms.jsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.opencms.i18n.CmsEncoder;
import org.opencms.main.CmsException;

public class CmsJspActionElement extends CmsJspBean {

	public CmsJspActionElement(PageContext context, HttpServletRequest req, HttpServletResponse res) {
		super(context, req, res);
	}

	/** "opencms.request.folder" gives the folder of the requested resource. */
	public String info(String property) {
		if ("opencms.request.folder".equals(property)) {
			String uri = getRequest().getRequestURI();
			return uri.substring(0, uri.lastIndexOf("/") + 1);
		}
		return null;
	}

	/** "name" gives the name of the request's user. */
	public String user(String property) {
		if ("name".equals(property)) return getRequest().getRemoteUser();
		return null;
	}

	public void include(String target) throws JspException {
		try {
			getJspContext().include(target);
		} catch (Exception e) {
			throw new JspException("Failed to include: \""+target+"\"", e);
		}
	}

	public String property(String name, String file, String defaultValue) {
		return property(name, file, defaultValue, false);
	}

	/**
	 * file null is the requested resource, "search" the requested resource and then each folder
	 * above it, anything else a VFS path.
	 */
	public String property(String name, String file, String defaultValue, boolean escapeHtml) {
		String value;
		if ("search".equals(file)) {
			String path = getRequest().getRequestURI();
			value = readProperty(path, name);
			while (value == null && path.length() > 1) {
				path = path.substring(0, path.lastIndexOf("/", path.length() - 2) + 1);
				value = readProperty(path, name);
			}
		} else {
			value = readProperty(file == null ? getRequest().getRequestURI() : file, name);
		}
		if (value == null) return defaultValue;
		return escapeHtml ? CmsEncoder.escapeXml(value) : value;
	}

	private String readProperty(String resource, String name) {
		try {
			Properties props = new Properties();
			props.load(new ByteArrayInputStream(getCmsObject().readFile(resource + ".properties").getContents()));
			return props.getProperty(name);
		} catch (CmsException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
