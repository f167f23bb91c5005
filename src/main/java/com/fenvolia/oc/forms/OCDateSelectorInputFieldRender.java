/*
 * Appends a calendar button image and an inline script after a date input, calling Calendar.setup
 * so that clicking the image opens a date and time picker for the field.
 */
package com.fenvolia.oc.forms;

import com.fenvolia.forms.InputField;

import org.opencms.file.CmsObject;
import org.opencms.workplace.CmsWorkplace;

/**
 * A standard fielrender for adding calendar date-selection
 * The calendar js lib will usually be present on a page, but beware of load-sequence and dependencies
 * 
 *
 */
public class OCDateSelectorInputFieldRender extends A_OCSeletorInputFieldRender {
	public OCDateSelectorInputFieldRender(CmsObject cms) {
		super(cms);
	}
	public String renderWidget(InputField f) {
		StringBuffer b = new StringBuffer();
		String fieldName = f.getName();
		// strftime-style pattern giving year-month-day followed by hour:minute, read together with
		// the 24-hour time format set below.
		String pattern = "%Y-%m-%d %H:%M";
		b.append("<img id=\"trigger_"+fieldName+"\" src=\""+CmsWorkplace.getResourceUri("buttons/calendar.png")+"\" alt=\"Choose date\" border=\"0\">\n");
		b.append("<script type=\"text/javascript\">\n");
		b.append("<!--\n");
		b.append("Calendar.setup({\n");
		b.append("inputField:\""+fieldName+"\",\n");
		b.append("ifFormat:\""+pattern+"\",\n");
		// Matches the image id written above, so a field named start gets a button with id
		// trigger_start.
		b.append("button:\"trigger_"+fieldName+"\",\n");
		b.append("align:\"Bl\",\n");
		b.append("singleClick:false,\n");
		b.append("weekNumbers:false,\n");
		b.append("mondayFirst:true,\n");
		b.append("showsTime:true,\n");
		b.append("timeFormat:\"24\"\n");
		b.append("});\n");
		b.append("//-->\n");
		b.append("</script>\n");
		return b.toString();
	}
}
