package com.fenvolia.oc.forms;

import com.fenvolia.forms.Form;
import com.fenvolia.j.MapUtils;
import com.fenvolia.j.StringUtils;
import com.fenvolia.oc.records.OCRecordFactory;
import com.fenvolia.oc.templating.OCTemplateEngineFactory;
import com.fenvolia.records.I_Record;
import com.fenvolia.records.RecordException;
import com.fenvolia.records.RecordFactory;
import com.fenvolia.templating.A_TemplateEngine;
import com.fenvolia.templating.TemplatingException;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.mail.Email;
import org.opencms.jsp.CmsJspActionElement;
import org.opencms.mail.CmsHtmlMail;
import org.opencms.mail.CmsSimpleMail;
import org.opencms.i18n.CmsEncoder;

public class OCFormUtils {
	public static final String PCK_CLASS = "class";
	/**
	 * Parses a map from the given string and replaces values of the form ${key} with the value of the cms property key
	 * 
	 * @param cmsjsp
	 * @param formValuesStr
	 * @return
	 */
	public static Map mapFromPropertyExpandedFormatString(CmsJspActionElement cmsjsp, String formValuesStr) {
		// Returns null, not an empty map, for a null or empty string.
		if (formValuesStr == null || formValuesStr.length() == 0) return null;
		// values can have the format: ${some-cms-property-key}
		Map formValues = MapUtils.populateMapFromString(new HashMap(), formValuesStr, ";", ":", ",");
		for (Iterator ite = formValues.entrySet().iterator(); ite.hasNext();) {
			Map.Entry entry = (Map.Entry) ite.next();
			// Values are String arrays that are changed in place, so the returned map holds the
			// expanded values.
			String[] vs = (String[])entry.getValue();
			for(int vi = 0; vi < vs.length; vi++) {
				String v = vs[vi];
				// Only a whole element in ${key} form is expanded: ${title} reads property title.
				// The element itself is the default, so an unset property leaves ${title}
				// unchanged.
				if (v.length() > 2 && v.startsWith("${") && v.endsWith("}")) {
					String pk = v.substring(2, v.length()-1);
					vs[vi] = cmsjsp.property(pk, null, v);
				}
			}
		}
		return formValues;
	}
	public static void persistFormToRecord(Form form, String persistConfig, CmsJspActionElement cmsjsp) throws PersistFormToRecordException {
		// json-lib leaves a "class" key out of what it parses unless told to keep it
		JsonConfig.getInstance().setIgnoreDefaultExcludes(true);
		JSONObject config = JSONObject.fromString(persistConfig);
		// supporting easy use of PersistViaJsp - details are stored in a jsp-file
		// in this case the default class is used
		String cname = null;
		// An explicit class key wins over the jsp key; the jsp key alone selects PersistViaJsp.
		if (config.has(PCK_CLASS)) cname = config.optString(PCK_CLASS, null);
		else if (config.has(PersistViaJsp.PCK_JSP)) cname = "com.fenvolia.oc.forms.PersistViaJsp"; // default persistance class
		if (cname == null) throw new PersistFormToRecordException("Configuration does not include class name - neither directly or indirectly via jsp-key");
		try {
			// The class needs a public no-argument constructor and must implement
			// I_PersistFormToRecord; each call gets a fresh instance.
			Class c = Class.forName(cname);
			I_PersistFormToRecord i = (I_PersistFormToRecord)c.newInstance();
			i.init(config, cmsjsp, cmsjsp.getJspContext());
			i.persist(form, config, cmsjsp, cmsjsp.getJspContext());
			i.finish(config, cmsjsp, cmsjsp.getJspContext());
		} catch (Exception e) {
			throw new PersistFormToRecordException("Failed to persist form: \""+form+"\"", e);
		}
	}
	/**
	 * Stores the form values as a new record using code-droids RecordFactory implementations and
	 * the OCRecordFactory class
	 * 
	 * @param form
	 * @param entityFile
	 * @param cmsjsp
	 * @throws RecordException 
	 * @throws ParseException 
	 */
	public static void saveFormToRecord(Form form, String entityFile, CmsJspActionElement cmsjsp) throws RecordException, ParseException {
		RecordFactory factory = OCRecordFactory.registerFactory(cmsjsp.getCmsObject(), entityFile);
		I_Record record = factory.getNewInstance();
		// Audit fields are set after pushToRecord, so they override form values of the same name,
		// and only when the entity defines them.
		form.pushToRecord(record);
		if (record.hasField("creator")) record.takeValueForKey("creator", cmsjsp.user("name"));
		if (record.hasField("creationDate")) record.takeValueForKey("creationDate", new Timestamp(System.currentTimeMillis()));
		// The remote host comes from the request, so lastIp is filled only when a JSP context
		// exists.
		if (record.hasField("lastIp") && cmsjsp.getJspContext() != null) record.takeValueForKey("lastIp", cmsjsp.getRequest().getRemoteHost());
		factory.saveRecord(record);
	}
	/**
	 * Generates a list of emails to be transmitted
	 * 
	 * @param mails the list to add mails to - if null then a new list is returned
	 * @param form
	 * @param from
	 * @param tos
	 * @param subject
	 * @param format
	 * @param template
	 * @param cmsjsp
	 * @return
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws TemplatingException
	 * @throws MessagingException
	 */
	public static List buildEmailsFromForm(List mails, Form form, String from, List tos, String subject, String format, String template, CmsJspActionElement cmsjsp) throws IllegalAccessException, ClassNotFoundException, InstantiationException, TemplatingException, MessagingException {
		// The template sees the form values under the single name form; the singleton map cannot
		// be changed.
		Map context = Collections.singletonMap("form", form.getValues());
		return buildEmailsFromForm(mails, form, from, tos, subject, format, template, context, cmsjsp);
	}
	/**
	 * Generates a list of emails to be transmitted
	 *  
	 * @param mails the list to add mails to - if null then a new list is returned
	 * @param form
	 * @param from
	 * @param tos
	 * @param subject
	 * @param format
	 * @param template
	 * @param context for the template
	 * @param cmsjsp
	 * @return
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws TemplatingException
	 * @throws MessagingException
	 */
	public static List buildEmailsFromForm(List mails, Form form, String from, List tos, String subject, String format, String template, Map context, CmsJspActionElement cmsjsp) throws IllegalAccessException,
			ClassNotFoundException, InstantiationException, TemplatingException, MessagingException {
		// The given list is appended to and returned; a null list starts a new one.
		if (mails == null) mails = new ArrayList();
		// compile the email content - template or string-blend with strings?
		String content = "";
		boolean htmlMail = false;
		// Three modes: no format gives labeled plain text, a format without a template fills
		// ${name} placeholders, and a template renders the context through the template engine.
		if (format == null) { // just write all values - in their stored format
			content = form.getFieldValuesAsLabeledText(null, "_");
			htmlMail = false;
		} else if (template == null) { // simple string blending
			Map params = form.getFieldValues(null, ", ", " & ");
			// replace escaped newline and tab notation with these characters
			format = format.replaceAll("\\\\n", "\n"); // the \\\\n matches a literal \n in the format string		
			format = format.replaceAll("\\\\t", "\t"); // the \\\\t matches a literal \t in the format string		
			// A format containing <html is sent as HTML. Field values are then XML-escaped before
			// substitution, so characters such as < and & in them show as text.
			htmlMail = format.indexOf("<html") >= 0;
			if (htmlMail) params = escapeHtmlValues(params);
			content = StringUtils.replaceStrings(format, params, "${", "}");
		} else { // template 
			A_TemplateEngine te = OCTemplateEngineFactory.templateEngine(cmsjsp, template, format);
			StringWriter sw = new StringWriter();
			te.process(context, sw);
			content = sw.toString();
			// A mime option in the template configuration decides the mail type; without it the
			// content is checked for <html.
			String mime = te.getConfiguration().optString("mime", null);
			if (mime != null) htmlMail = mime.equals("text/html");
			else htmlMail = content.indexOf("<html") >= 0;
		}
		// from may carry a personal name. InternetAddress raises an AddressException, which is a
		// MessagingException, when it does not parse.
		InternetAddress fromAddr = new InternetAddress(from);
		Iterator it = tos.iterator();
		// One mail per recipient, all with the same content and subject; an empty tos list adds
		// nothing. Each entry must be a String.
		while(it.hasNext()) {
			if (htmlMail) {
				CmsHtmlMail ma = new CmsHtmlMail();
				if (fromAddr.getPersonal() == null) ma.setFrom(fromAddr.getAddress());
				else ma.setFrom(fromAddr.getAddress(), fromAddr.getPersonal());
				ma.addTo((String)it.next());
				ma.setSubject(subject);
				ma.setHtmlMsg(content);
				mails.add(ma);
			} else {
				CmsSimpleMail ma = new CmsSimpleMail();
				if (fromAddr.getPersonal() == null) ma.setFrom(fromAddr.getAddress());
				else ma.setFrom(fromAddr.getAddress(), fromAddr.getPersonal());
				ma.addTo((String)it.next());
				ma.setSubject(subject);
				ma.setMsg(content);
				mails.add(ma);
			}
		}
		return mails;
	}
	/**
	 * Generates a list of emails to be transmitted
	 *  
	 * @param mails the list to add mails to - if null then a new list is returned
	 * @param from
	 * @param tos
	 * @param subject
	 * @param format
	 * @param template
	 * @param context for the template
	 * @param cmsjsp
	 * @return
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws TemplatingException
	 * @throws MessagingException
	 */
	public static List buildEmails(List mails, String from, List tos, String subject, String format, String template, Map context, CmsJspActionElement cmsjsp) throws IllegalAccessException,
			ClassNotFoundException, InstantiationException, TemplatingException, MessagingException {
		// Works like the template branch of buildEmailsFromForm but without a form, so a template
		// is always used.
		if (mails == null) mails = new ArrayList();
		String content = "";
		boolean htmlMail = false;
		A_TemplateEngine te = OCTemplateEngineFactory.templateEngine(cmsjsp, template, format);
		StringWriter sw = new StringWriter();
		te.process(context, sw);
		content = sw.toString();
		String mime = te.getConfiguration().optString("mime", null);
		if (mime != null) htmlMail = mime.equals("text/html");
		else htmlMail = content.indexOf("<html") >= 0;
		InternetAddress fromAddr = new InternetAddress(from);
		Iterator it = tos.iterator();
		while(it.hasNext()) {
			if (htmlMail) {
				CmsHtmlMail ma = new CmsHtmlMail();
				if (fromAddr.getPersonal() == null) ma.setFrom(fromAddr.getAddress());
				else ma.setFrom(fromAddr.getAddress(), fromAddr.getPersonal());
				ma.addTo((String)it.next());
				ma.setSubject(subject);
				ma.setHtmlMsg(content);
				mails.add(ma);
			} else {
				CmsSimpleMail ma = new CmsSimpleMail();
				if (fromAddr.getPersonal() == null) ma.setFrom(fromAddr.getAddress());
				else ma.setFrom(fromAddr.getAddress(), fromAddr.getPersonal());
				ma.addTo((String)it.next());
				ma.setSubject(subject);
				ma.setMsg(content);
				mails.add(ma);
			}
		}
		return mails;
	}
	private static Map escapeHtmlValues(Map values) {
		// Only String values are escaped; other values are copied as they are. A null map gives
		// null.
		if (values == null) return null;
		Map escaped = new HashMap();
		for (Iterator ite = values.entrySet().iterator(); ite.hasNext();) {
			Map.Entry entry = (Map.Entry) ite.next();
			Object v = entry.getValue();
			escaped.put(entry.getKey(), v instanceof String ? CmsEncoder.escapeXml((String)v) : v);
		}
		return escaped;
	}
	/**
	 * Sends a group of email by dispatching them in batches of a batch-size and with a fixed sleep-time in between
	 * 
	 * batchSize must be greater than zero. Sleeps follow mails 0, batchSize, 2*batchSize and so
	 * on: with batchSize 50 and 120 mails, that is after mails 0, 50 and 100. A failed send or an
	 * interrupt ends the loop and leaves later mails unsent.
	 * 
	 * @param mails
	 * @param batchSize
	 * @param sleepMillis
	 * @throws MessagingException 
	 * @throws InterruptedException 
	 */
	public static void sendEmails(List mails, int batchSize, int sleepMillis) throws MessagingException, InterruptedException {
		if (mails != null) {
			int cnt = mails.size();
			for(int m = 0; m < cnt; m++) {
				((Email)mails.get(m)).send();
				// sleep a bit when dealing with large batches
				if (m % batchSize == 0) Thread.sleep(sleepMillis);
			}
		}
	}
}
