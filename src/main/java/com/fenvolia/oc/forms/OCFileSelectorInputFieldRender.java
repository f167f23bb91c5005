package com.fenvolia.oc.forms;

import com.fenvolia.forms.InputField;

import org.opencms.file.CmsObject;
import org.opencms.site.CmsSiteManager;
import org.opencms.workplace.CmsWorkplace;

/**
 * A standard fielrender for adding a vfs file selector
 * The tree window js function (openTreeWin) must be present on the page
 * 
 *
 */
public class OCFileSelectorInputFieldRender extends A_OCSeletorInputFieldRender {
	public OCFileSelectorInputFieldRender(CmsObject cms) {
		super(cms);
	}

	public String renderWidget(InputField f) {
		StringBuffer b = new StringBuffer();
		// The form needs an ident; it is passed with the field name to openTreeWin as quoted
		// JavaScript strings.
		String formName = f.form().getIdent();
		String fieldName = f.getName();
		boolean showSiteSelector = false;
		// The tree opens at the current site root with the site selector turned off.
		String startSite = CmsSiteManager.getCurrentSite(cms).getSiteRoot();
		b.append("<a href=\"#\" onclick=\"javascript:openTreeWin('"+formName+"',  '"+fieldName+"', document, "+showSiteSelector+", '"+startSite+"');\" title=\"Find\">");
		b.append("<span unselectable=\"on\">");
		b.append("<img src=\""+CmsWorkplace.getResourceUri("buttons/folder.png")+"\" alt=\"Find\"></span>");
		b.append("</a>");
		return b.toString();
	}
}
