package com.fenvolia.oc.forms;

import com.fenvolia.forms.Form;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.opencms.jsp.CmsJspActionElement;

/**
 * This class supports easy access to supporting persistance via jsp-files
 * 
 * Simply provide the jsp-key in the configuration and get access to the form in the jsp-file 
 * 
 *
 */
public class PersistViaJsp implements I_PersistFormToRecord {
	/**
	 * Will contain the form instance in the request scope - if using the default persistance method
	 */
	public static final String formAttributeName = "com.fenvolia.oc.forms.PersistViaJsp.form";
	/**
	 * Will contain the configuration (JsonObject) in the request scope - if using the default persistance method
	 */
	public static final String configAttributeName = "com.fenvolia.oc.forms.PersistViaJsp.config";
	/**
	 * Config key naming the JSP to include. When it is present without a class key,
	 * persistFormToRecord picks this class.
	 */
	public static final String PCK_JSP = "jsp";
	public void init(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException {}
	public void finish(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException {}
	/**
	 * Attributes are set before the include so the JSP can read them. They are removed in finally
	 * so they stay out of the request after success or failure. A missing jsp key is wrapped like
	 * any other error.
	 */
	public void persist(Form form, JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException {
		try {
			ctx.setAttribute(configAttributeName, config, PageContext.REQUEST_SCOPE);
			ctx.setAttribute(formAttributeName, form, PageContext.REQUEST_SCOPE);
			String jspfile = config.getString(PCK_JSP);
			cmsjsp.include(jspfile); // the included file can access the form and config attributes
		} catch (Exception e) {
			throw new PersistFormToRecordException(e);
		} finally {
			ctx.removeAttribute(formAttributeName, PageContext.REQUEST_SCOPE);
			ctx.removeAttribute(configAttributeName, PageContext.REQUEST_SCOPE);
		}
	}
}
