/*
 * Template engine base that holds the OpenCms JSP action element; init refuses to continue without
 * it, and readTemplate uses it to load the configured template file from the VFS as UTF-8 text.
 */
package com.fenvolia.oc.templating;

import com.fenvolia.templating.A_TemplateEngine;
import com.fenvolia.templating.TemplatingException;

import org.opencms.jsp.CmsJspActionElement;

public abstract class A_OCTemplateEngine extends A_TemplateEngine {

	private CmsJspActionElement cms;
	
	public void setCms(CmsJspActionElement cms) {
		this.cms = cms;
	}
	public CmsJspActionElement getCms() {
		return cms;
	}
	public void init() {
		super.init();
		// setCms must be called before init; the check runs after super.init has already executed.
		if (cms == null) {
			throw new NullPointerException("Cannot initialise when cms is null");
		}
	}
	/**
	 * Reads the template named by the configuration's template key from the VFS, as UTF-8 text.
	 */
	protected String readTemplate() throws TemplatingException {
		String template = getConfiguration().optString(OCTemplateEngineFactory.TEF_CONFIG_TEMPLATE, null);
		try {
			return new String(cms.getCmsObject().readFile(template).getContents(), "UTF-8");
		} catch (Exception e) {
			throw new TemplatingException("Failed to read template: \""+template+"\"", e);
		}
	}
}
