/*
 * Exercises a form's submit cycle on the fixture allfields.form.xml. Before each test, the form
 * gets a range validator and a date range validator added in code, and a POST request is filled
 * with valid values, names misread as ISO-8859-1, a probe field and a value for a private field.
 * Each test then changes the request, runs collectValues and validateValues and checks the values,
 * the error count or the messages. Other tests send the values out as labeled text, a map or XML
 * and read them back into a fresh form, checking that nothing is lost.
 */
package com.fenvolia.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvolia.Fixtures;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FormSubmitTest {

	/**
	 * Both are rebuilt before every test, so a test can change them freely.
	 */
	private Form form;
	private MockHttpServletRequest request;

	/** Text as a container reads UTF-8 bytes when it decodes them as ISO-8859-1. */
	private static String misread(String s) throws Exception {
		return new String(s.getBytes("UTF-8"), "ISO-8859-1");
	}

	@Before
	public void submitAllFields() throws Exception {
		form = Form.getInstance(Fixtures.element("forms/allfields.form.xml"));
		// A validator made in code: ages 18 to 99, with its own error text.
		RangeValidator range = new RangeValidator(form);
		range.setMin("18");
		range.setMax("99");
		range.setErrorMessage("out of range");
		((A_Field)form.getFieldByName("age")).addValidator(range);
		// No error text is set here, so its message later shows as Day: null.
		DateRangeValidator dates = new DateRangeValidator(form);
		dates.setMin("2026-01-01");
		dates.setMax("2026-12-31");
		((A_Field)form.getFieldByName("day")).addValidator(dates);

		request = new MockHttpServletRequest("POST", "/contact.jsp");
		request.addParameter("__submit", "true");
		// The probe holds a known character read the same wrong way; with it collectValues can
		// tell the fields need converting, as the name assert shows.
		request.addParameter("__encch", misread("\u00e6"));
		request.addParameter("name", misread("S\u00f8ren"));
		request.addParameter("email", "soren@example.org");
		request.addParameter("code", "ABC");
		request.addParameter("size", "s");
		// One parameter with two values, for the checklist.
		request.addParameter("topics", new String[] {"news", "offers"});
		request.addParameter("colors", "red&pink");
		request.addParameter("age", "42");
		request.addParameter("day", "2026-06-01");
		// A submit button with a suffix; the action field still reads send.
		request.addParameter("action.1", "Send");
		// Sent only to show that collectValues ignores it.
		request.addParameter("owner", "intruder");
	}

	@Test
	public void collectsAndValidatesASubmission() throws Exception {
		assertTrue(form.isSubmitted(request));
		form.collectValues(request);
		assertEquals("S\u00f8ren", form.getFieldValue("name"));
		assertEquals("send", form.getFieldValue("action"));
		assertEquals(Arrays.asList(new String[] {"news", "offers"}), form.getFieldByName("topics").getValues());
		// a private field is read-only: the request cannot set it
		assertEquals("admin", form.getFieldValue("owner"));
		// Zero failing fields, the code-added validators included.
		assertEquals(0, form.validateValues());
		assertEquals(0, form.collectErrorMessages().size());
		// submitted list values can be changed, and a blank number or date is no mistake
		form.getFieldByName("topics").setValue("news");
		request.setParameter("age", "");
		request.setParameter("day", "");
		// Collecting again on the same form takes the new request values.
		form.collectValues(request);
		assertEquals(0, form.validateValues());
	}

	@Test
	public void notSubmittedWithoutTheCheckField() {
		// A GET with no parameters has no __submit.
		assertFalse(form.isSubmitted(new MockHttpServletRequest("GET", "/contact.jsp")));
	}

	@Test
	public void probeThatCameBackRightNeedsNoConversion() throws Exception {
		// setParameter replaces the misread values, so the probe matches and the name is taken as
		// it is.
		request.setParameter("__encch", "\u00e6");
		request.setParameter("name", "S\u00f8ren");
		form.collectValues(request);
		assertEquals("S\u00f8ren", form.getFieldValue("name"));
	}

	@Test
	public void firstSubmitButtonNeedsNoSuffix() {
		// Only the unsuffixed name is sent, and it still sets the action field.
		request.removeParameter("action.1");
		request.addParameter("action", "Save");
		form.collectValues(request);
		assertEquals("save", form.getFieldValue("action"));
	}

	@Test
	public void mistakesGiveTheFieldsLabelAndMessage() throws Exception {
		request.setParameter("name", "");
		request.setParameter("email", "soren@");
		request.setParameter("code", "abc");
		request.setParameter("size", "xl");
		request.setParameter("age", "12");
		request.setParameter("day", "2025-12-31");
		form.collectValues(request);
		// Six broken fields, each counted once whatever its number of validators.
		assertEquals(6, form.validateValues());
		// in field order; a validator made in code without an error text has no tag name either
		assertEquals(Arrays.asList(new String[] {"Name: is required", "E-mail: is no e-mail address", "Size: unknown size",
				"Code: three capitals <A-Z>", "Age: out of range", "Day: null"}), form.collectErrorMessages());
		// the messages follow the form locale
		form.setLocale("da");
		// The messages are read after validating again under the new locale.
		form.validateValues();
		assertEquals("Navn: skal udfyldes", form.collectErrorMessages().get(0));
	}

	@Test
	public void emailValidatorTakesAddressesOnly() throws Exception {
		I_Field email = form.getFieldByName("email");
		// The cast relies on EmailValidator being the email field's first validator in the
		// fixture.
		EmailValidator v = (EmailValidator)((A_Field)email).getValidators().get(0);
		// The empty string passes by the validator's empty rule; the second address shows that
		// plus signs and several dots in the domain are accepted.
		String[] good = {"ann@example.org", "a.b+c@mail.example.co.uk", ""};
		for (int i = 0; i < good.length; i++) {
			email.setValue(good[i]);
			assertTrue(good[i], v.validate(email));
		}
		// In order: no @, nothing after it, nothing before it, no dot in the domain, two @ and a
		// space.
		String[] bad = {"ann", "ann@", "@example.org", "ann@example", "ann@@example.org", "ann smith@example.org"};
		for (int i = 0; i < bad.length; i++) {
			email.setValue(bad[i]);
			assertFalse(bad[i], v.validate(email));
		}
	}

	@Test
	public void valuesGoOutAndComeBackIn() throws Exception {
		form.collectValues(request);
		// Labels are padded with dots to ten characters before the colon, multiple values are
		// joined with an ampersand, and the send value of the submit field does not appear.
		String text = form.getFieldValuesAsLabeledText(null, "act");
		assertTrue(text, text.indexOf("Name......: S\u00f8ren\n") >= 0);
		assertTrue(text, text.indexOf("Topics....: news & offers\n") >= 0);
		assertFalse(text, text.indexOf("send") >= 0);

		// Single values come out as strings, multiple ones as String arrays.
		Map values = form.getFieldValueMap(null, false, false);
		assertEquals("S\u00f8ren", values.get("name"));
		assertTrue(Arrays.equals(new String[] {"news", "offers"}, (String[])values.get("topics")));

		Form other = Form.getInstance(Fixtures.element("forms/allfields.form.xml"));
		// With overwrite true, the fresh form takes every value from the map.
		other.setFieldValuesFromMap(values, null, true, false);
		assertEquals("soren@example.org", other.getFieldValue("email"));
		assertEquals(Arrays.asList(new String[] {"news", "offers"}), other.getFieldByName("topics").getValues());
		// without overwrite a field that has a value keeps it
		Map change = new HashMap();
		change.put("size", "m");
		change.put("code", "XYZ");
		// With the third argument false, size keeps its value s.
		other.setFieldValuesFromMap(change, null, false, false);
		assertEquals("s", other.getFieldValue("size"));
		// With the last argument also true, fields missing from the map are emptied, so email
		// becomes null.
		other.setFieldValuesFromMap(change, null, true, true);
		assertEquals("m", other.getFieldValue("size"));
		assertNull(other.getFieldValue("email"));
	}

	@Test
	public void toXMLParsesBackToTheSameForm() throws Exception {
		request.addParameter("subscribe", "yes");
		form.collectValues(request);
		// An action and a field name with ampersands test escaping in the XML.
		form.getLayout().setFormAction("/contact.jsp?step=2&lang=da");
		((A_Field)form.getFieldByName("note")).setName("note & more");
		// toXML(true) keeps values, layout and validators, so the copy must give the same HTML and
		// validate the same way.
		Form copy = Form.getInstance(Fixtures.parse(form.toXML(true)));
		assertEquals("yes", copy.getFieldByName("subscribe").getValue());
		assertEquals("/contact.jsp?step=2&lang=da", copy.getLayout().getFormAction());
		assertNotNull(copy.getFieldByName("note & more"));
		assertEquals(form.toHTML(), copy.toHTML());
		copy.collectValues(request);
		assertEquals(0, copy.validateValues());
		request.setParameter("email", "soren@");
		copy.collectValues(request);
		// Only email is broken, so the count is one.
		assertEquals(1, copy.validateValues());
		assertEquals("E-mail: is no e-mail address", copy.collectErrorMessages().get(0));
		// a list with only options, a validator without error texts, and no validators when asked
		Form small = Form.getInstance(Fixtures.parse("<form><fields><popuplist><option><value>a</value></option></popuplist>"
				+ "<text><name>t</name><validators><required/></validators></text></fields></form>"));
		// The option has no label and the validator no error text; neither may show up as null.
		String xml = small.toXML(true);
		assertTrue(xml, xml.indexOf("<option>") >= 0);
		assertFalse(xml, xml.indexOf("null") >= 0);
		// With false, no validators section is written.
		assertFalse(small.toXML(false).indexOf("<validators>") >= 0);
	}
}
