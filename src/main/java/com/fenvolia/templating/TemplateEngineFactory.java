package com.fenvolia.templating;

import java.util.HashMap;
import java.util.Map;

public class TemplateEngineFactory {
    private static Map engineClassNames = new HashMap();
    
    /**
     * Each class name is also its own key, so lookup works without an identifier; a reused key
     * overwrites the earlier entry.
     */
    public static void registerTemplateEngineClassName(String clobClassname, String clobIdentifier) {
        engineClassNames.put(clobClassname,clobClassname);
        if (clobIdentifier != null) {
            engineClassNames.put(clobIdentifier,clobClassname);
        }        
    }
    
    /**
     * Keys never registered give null.
     */
    public static String templateEngineClassName(String clobIdentifier) {
        String clobClassName = (String) engineClassNames.get(clobIdentifier);
        
        return clobClassName;
    }
    
    public static A_TemplateEngine templateEngine() {
        A_TemplateEngine miTemplateEngine = null;
        
        return miTemplateEngine;
    }
}
