/*
 * Selects and creates OpenCms template engines. A static block maps type names to engine class
 * names. A config string, given either as JSON or as key/value pairs, picks the type. The chosen
 * class is then instantiated by reflection, given its config and the action element, and
 * initialised.
 */
package com.fenvolia.oc.templating;

import com.fenvolia.j.MapUtils;
import com.fenvolia.templating.A_TemplateEngine;
import com.fenvolia.templating.TemplateEngineFactory;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.opencms.jsp.CmsJspActionElement;

public class OCTemplateEngineFactory extends TemplateEngineFactory {

	static {
		TemplateEngineFactory.registerTemplateEngineClassName("com.fenvolia.fm.templating.FMTemplateEngine", "ftl");
		TemplateEngineFactory.registerTemplateEngineClassName("com.fenvolia.fm.templating.FMTemplateEngine", "freemarker");
		TemplateEngineFactory.registerTemplateEngineClassName("com.fenvolia.oc.templating.XSLTTemplateEngine", "xslt");
		TemplateEngineFactory.registerTemplateEngineClassName("com.fenvolia.oc.templating.OCTemplateEngine", "macro");
	}
	
	public static final String	TEF_CONFIG_ENGINE = "engine";
	public static final String	TEF_CONFIG_TEMPLATE = "template";
	
	
	public static A_TemplateEngine templateEngine(CmsJspActionElement cms, String templateName, String configStr) 
		throws InstantiationException, IllegalAccessException, ClassNotFoundException 
	{	
		String className = null;
		JSONObject config = null;

		// A config that does not start with a brace is parsed as key/value pairs, and the engine
		// comes from its 'type' key or, failing that, from the template's extension.
		if (configStr.trim().startsWith("{") == false) {
			// key/value config info
			// parse into a map and look for 'type':
			Map settings = MapUtils.populateMapFromString(new HashMap(), configStr);
			String type = (String)settings.get("type");
			if (type == null) {
				type = typeFromTemplateName(templateName);
			}
			if (type != null) {
				className = templateEngineClassName(type);
			}
			// If no engine class is found, config stays null and the overload below throws
			// ClassNotFoundException before config is used.
			if (className != null) {			
				config = JSONObject.fromMap(settings);
			}
		} else {
			// try json:
			config = JSONObject.fromString(configStr);
			// In JSON form the key is 'engine' rather than 'type'; for example {"engine":"xslt"}
			// resolves through the "xslt" registration.
			String eng = config.optString(TEF_CONFIG_ENGINE, null);
			if (eng == null) {
				eng = typeFromTemplateName(templateName);
			}
			if (eng != null) {
				className = templateEngineClassName(eng);
			}
		}
		
		return templateEngine(cms, className, templateName, config);
	}
	
	public static A_TemplateEngine templateEngine(CmsJspActionElement cms, String className, String templateName, JSONObject config) 
		throws InstantiationException, IllegalAccessException, ClassNotFoundException 
	{	
		if (className == null) {
			throw new ClassNotFoundException("Invalid parameter - className was null");
		}
		
			// check for valid class:
		A_OCTemplateEngine	instance = (A_OCTemplateEngine)(Class.forName(className).newInstance());
			
			// populate with standard config info:
		config.put(TEF_CONFIG_ENGINE, className);
		// These two entries overwrite any given in the config, so readTemplate reads this call's
		// templateName.
		config.put(TEF_CONFIG_TEMPLATE, templateName);
		
			// init:
		instance.setConfiguration(config);
		instance.setCms(cms);
		// init runs last, after configuration and cms are set, because A_OCTemplateEngine.init
		// rejects a null cms.
		instance.init();
		
		return instance;
	}
	
	private static String typeFromTemplateName(String templateName) {
		// make a guess:
		if (templateName.endsWith(".ftl")) {
			return "ftl";
		} 
		else if (templateName.endsWith(".xslt") || templateName.endsWith(".xsl")) {
			return "xslt";
		} 
		// Other extensions, such as ".html", give null, leaving the type to the config.
		return null;
	}
}
