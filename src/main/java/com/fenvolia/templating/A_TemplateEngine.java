/*
 * Base for template engines that holds a JSON configuration; subclasses render a binding map to a
 * writer in process.
 */
package com.fenvolia.templating;

import java.io.Writer;
import java.util.Map;

import net.sf.json.JSONObject;

public abstract class A_TemplateEngine {
    private JSONObject configuration;
    
    public void setConfiguration(JSONObject configuration) {
        this.configuration = configuration;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }
    
    /**
     * Throws when no configuration was set, or when it was set to null.
     */
    public void init() {
        if (configuration == null) {
            throw new NullPointerException("Cannot initialize when configuration is null");
        }
    }
    
    public abstract void process(Map binding, Writer writer) throws TemplatingException ;
}
