package com.fenvolia.oc.templating;

import com.fenvolia.templating.A_TemplateEngine;

import org.opencms.jsp.CmsJspActionElement;

public abstract class A_OCTemplateEngine extends A_TemplateEngine {

	private CmsJspActionElement cms;
	
	public void setCms(CmsJspActionElement cms) {
		this.cms = cms;
	}
	public CmsJspActionElement getCms() {
		return cms;
	}
	/**
	 * setCms must be called before init. super.init() still runs before the null check throws.
	 */
	public void init() {
		super.init();
		if (cms == null) {
			throw new NullPointerException("Cannot initialise when cms is null");
		}
	}
}
