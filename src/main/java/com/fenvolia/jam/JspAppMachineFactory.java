/*
 * Keeps one factory per HTTP session, which creates compiled JspAppMachine instances and finds
 * them again by id; every access to the instance map is synchronized on that map.
 */
package com.fenvolia.jam;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class JspAppMachineFactory {

    /**
     * One factory per HTTP session, stored under the attribute "com.fenvolia.jam". Lookup and
     * creation run under a lock so concurrent first requests share one instance.
     */
    public static synchronized JspAppMachineFactory getFactory(HttpSession session) {
        JspAppMachineFactory retval;
        synchronized (session) {
            retval = (JspAppMachineFactory) session.getAttribute(
                    "com.fenvolia.jam");
            if (retval == null) {
                retval = new JspAppMachineFactory();
                session.setAttribute("com.fenvolia.jam", retval);
            }
        }
        return retval;
    }

    private int instanceCount = 0;
    private HashMap instances = new HashMap();

    public JspAppMachine getJamInstance(String jamId) {
        JspAppMachine retval;
        synchronized (instances) {
            retval = (JspAppMachine) instances.get(jamId);
        }
        return retval;
    }

    public JspAppMachine newJamInstance(JspApp app) {
        return newJamInstance(app, app.getName());
    }

    public JspAppMachine newJamInstance(JspApp app, String jamName) {
        JspAppMachine retval;
        synchronized (instances) {
            // Ids join the name with a per-factory counter, so app shop gives shop-0, then shop-1.
            // The counter only grows, so ids stay unique within one factory.
            String jamId = jamName + "-" + instanceCount++;
            retval = new JspAppMachine(jamId, app);
            instances.put(jamId, retval);
        }
        return retval;
    }
}
