/*
 * Stand-in for OpenCms 6: the bean a JSP page makes from its page context, request and
 * response. The host hands the CmsObject over as the request attribute CMS_OBJECT_ATTRIBUTE.
 */
package org.opencms.jsp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.opencms.file.CmsObject;
import org.opencms.file.CmsRequestContext;

public class CmsJspBean {

	public static final String CMS_OBJECT_ATTRIBUTE = CmsObject.class.getName();

	private PageContext context;
	private HttpServletRequest request;

	public CmsJspBean(PageContext context, HttpServletRequest req, HttpServletResponse res) {
		this.context = context;
		this.request = req;
	}

	public CmsObject getCmsObject() {
		return (CmsObject)request.getAttribute(CMS_OBJECT_ATTRIBUTE);
	}

	public CmsRequestContext getRequestContext() {
		return new CmsRequestContext(request.getLocale());
	}

	public PageContext getJspContext() {
		return context;
	}

	public HttpServletRequest getRequest() {
		return request;
	}
}
