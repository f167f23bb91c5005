/*
 * Builds the fixture form allfields.form.xml and checks the HTML that toHTML gives for each kind
 * of field, with its attributes in a fixed order and its escaping. A second test sets the Danish
 * locale before rendering and checks that labels follow it, falling back to the default label
 * where the fixture has no Danish one.
 */
package com.fenvolia.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvolia.Fixtures;

import org.junit.Test;

public class FormRenderTest {

	/**
	 * Checks with indexOf, so a fragment matches wherever it sits; on failure the message shows
	 * the whole HTML.
	 */
	private static void assertHas(String html, String part) {
		assertTrue("missing " + part + " in " + html, html.indexOf(part) >= 0);
	}

	@Test
	public void rendersEveryFieldKind() throws Exception {
		Form form = Form.getInstance(Fixtures.element("forms/allfields.form.xml"));
		String html = form.toHTML();
		// The form tag's attributes must come in exactly this order.
		assertHas(html, "<form action=\"/contact.jsp\" method=\"post\" id=\"all\" name=\"all\" class=\"form\">");
		// The check field that isSubmitted looks for is written as a hidden input.
		assertHas(html, "<input type=\"hidden\" name=\"__submit\" value=\"true\">");
		// hidden fields come before the layout's form begin
		assertTrue(html.indexOf("name=\"token\" value=\"t&amp;1\"") < html.indexOf("<table>"));
		// The banner text keeps its ampersand unescaped, while field values such as t&amp;1 and
		// bed &amp; breakfast are escaped.
		assertHas(html, "<tr><td colspan=\"2\" class=\"Banner\">Welcome & hello</td></tr>");
		assertHas(html, "<hr class=\"raw\">");
		assertHas(html, "<tr><td><label for=\"name\">Name</label></td><td><input type=\"text\" name=\"name\" id=\"name\" class=\"text\">first and last</td></tr>");
		assertHas(html, "<input type=\"password\" name=\"secret\" id=\"secret\" class=\"password\">");
		// A readonly field gets both the readonly attribute and an extra readonly class.
		assertHas(html, "<textarea name=\"message\" rows=\"4\" cols=\"40\" readonly id=\"message\" class=\"textarea readonly\">bed &amp; breakfast</textarea>");
		assertHas(html, "<input type=\"checkbox\" name=\"subscribe\" value=\"yes\" checked id=\"subscribe\" class=\"checkbox\">");
		assertHas(html, "<input type=\"radio\" name=\"size\" value=\"m\" checked class=\"radiolist\"><span class=\"optionLabel\">Medium</span>");
		// Choose is preselected here because no value has been collected.
		assertHas(html, "<option label=\"Choose\" value=\"-\" selected>Choose</option>");
		assertHas(html, "<select name=\"colors\" size=\"4\" multiple id=\"colors\" class=\"selectlist\">");
		assertHas(html, "<input name=\"topics\" type=\"checkbox\" id=\"topics\" class=\"checklist\" value=\"offers\"><span class=\"optionLabel\">Offers</span>");
		assertHas(html, "<input type=\"submit\" name=\"action.1\" value=\"Send\" class=\"submitlist\">");
		assertHas(html, "<button name=\"go\" type=\"submit\" id=\"go\" class=\"submit\">Go</button>");
		assertHas(html, "<button name=\"clear\" type=\"reset\" id=\"clear\" class=\"reset\">Clear</button>");
		assertHas(html, "<button name=\"help\" type=\"button\" id=\"help\" class=\"button\">Help</button>");
		// The output ends with the table close, one newline and the form close.
		assertTrue(html.endsWith("</table>\n</form>"));
		// the private field and the field rendered with none leave no markup
		assertFalse(html.indexOf("owner") >= 0);
		assertFalse(html.indexOf("note") >= 0);
	}

	@Test
	public void labelsFollowTheFormLocale() throws Exception {
		Form form = Form.getInstance(Fixtures.element("forms/allfields.form.xml"));
		// The locale must be set before toHTML; the form object is the same one the first test
		// builds.
		form.setLocale("da");
		String html = form.toHTML();
		assertHas(html, "<label for=\"name\">Navn</label>");
		assertHas(html, "class=\"Banner\">Velkommen</td>");
		// no Danish label: the default one
		assertHas(html, "<label for=\"email\">E-mail</label>");
	}
}
