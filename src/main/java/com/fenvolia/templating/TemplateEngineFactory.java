/*
 * Static registry that maps template engine class names, and optional short identifiers, to class
 * names.
 */
package com.fenvolia.templating;

import java.util.HashMap;
import java.util.Map;

public class TemplateEngineFactory {
    private static Map engineClassNames = new HashMap();
    
    public static void registerTemplateEngineClassName(String className, String identifier) {
        // Each class name maps to itself, so lookups accept a full class name or an identifier;
        // registering an identifier again overwrites its earlier mapping.
        engineClassNames.put(className,className);
        if (identifier != null) {
            engineClassNames.put(identifier,className);
        }        
    }
    
    public static String templateEngineClassName(String identifier) {
        return (String) engineClassNames.get(identifier);
    }
    
    public static A_TemplateEngine templateEngine() {
        return null;
    }
}
