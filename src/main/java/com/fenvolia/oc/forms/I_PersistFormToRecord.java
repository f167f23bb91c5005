package com.fenvolia.oc.forms;

import com.fenvolia.forms.Form;

import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.opencms.jsp.CmsJspActionElement;

/**
 * 
 * Implementors of this class will be responible for persisting a form to a given placed
 * 
 *
 */
public interface I_PersistFormToRecord {
	/**
	 * OCFormUtils.persistFormToRecord creates a fresh instance through a public no-argument
	 * constructor and calls init, persist and finish in that order; finish is skipped when an
	 * earlier step throws.
	 */
	public void init(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException;
	/**
	 * Place custom logic here to persist the form as you wish
	 * 
	 * @param form
	 * @param config
	 * @param cmsjsp
	 * @param ctx
	 * @throws PersistFormToRecordException
	 */
	public void persist(Form form, JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException;
	public void finish(JSONObject config, CmsJspActionElement cmsjsp, PageContext ctx) throws PersistFormToRecordException;
}
