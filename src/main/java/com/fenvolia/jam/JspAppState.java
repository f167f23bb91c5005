/*
 * Represents one state of a parsed application: its name, its display and process actions and an
 * ordered list of transitions, with a link back to the owning JspApp. parseNode reads these from a
 * state element and hands each goto, call or return child to JspAppTransition. toXML writes the
 * same structure back out for JspApp.toXML.
 */
package com.fenvolia.jam;

import com.fenvolia.forms.Form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JspAppState implements JspAppNode {

    private JspApp parentApp;
    private String name;
    private String process;
    private String display;
    /**
     * Ordered JspAppTransition list that stays null until the first addTransition or
     * setTransitions call. JspAppMachine treats a null list as zero transitions and matches
     * conditions in this order, so the first transition with a given condition wins.
     */
    private List transitions;

    public JspAppState(JspApp parent) {
        parentApp = parent;
    }

    public JspApp jspApp() {
        return parentApp;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String _display) {
        display = _display;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String _process) {
        process = _process;
    }

    public List getTransitions() {
        return transitions;
    }

    public void setTransitions(List _transitions) {
        transitions = _transitions;
    }

    /**
     * Creates the list lazily; the same transition can be added more than once.
     */
    public void addTransition(JspAppTransition transition) {
        if (transitions == null) {
            transitions = new ArrayList();
        }
        transitions.add(transition);
    }

    public void removeTransition(JspAppTransition transition) {
        if (transitions != null) {
            transitions.remove(transition);
        }
    }

    public String toXML(String indent) {
        StringBuffer b = new StringBuffer();
        b.append("\n" + indent + "<" + JAM_STATE_TAG + " "
                + JAM_NAME_ATTR + "=\"" + getName() + "\">");
        // The display element is always written, and both actions pass through Form.cdata before
        // being placed in the element text.
        b.append("\n" + indent + PP_INDENT + "<" + JAM_DISPLAY_TAG + ">"
                + Form.cdata(getDisplay()) + "</" + JAM_DISPLAY_TAG + ">");
        // The process element is left out when there is no process action, which parseNode reads
        // back as null.
        if (getProcess() != null) {
            b.append("\n" + indent + PP_INDENT + "<" + JAM_PROCESS_TAG + ">"
                    + Form.cdata(getProcess()) + "</" + JAM_PROCESS_TAG + ">");
        }
        if (getTransitions() != null) {
            b.append("\n" + indent + PP_INDENT + "<" + JAM_TRANSITIONS_TAG + ">");
            Iterator it = getTransitions().iterator();
            JspAppTransition transition;
            while (it.hasNext()) {
                transition = (JspAppTransition) it.next();
                b.append(transition.toXML(indent + PP_INDENT + PP_INDENT));
            }
            b.append("\n" + indent + PP_INDENT + "</" + JAM_TRANSITIONS_TAG + ">");
        }
        b.append("\n" + indent + "</" + JAM_STATE_TAG + ">");
        return b.toString();
    }

    /**
     * Only the name attribute is used. Child elements are taken in document order: a repeated
     * display or process element replaces the earlier value, while every transitions element adds
     * to the same list.
     */
    public JspAppNode parseNode(Node root) {
        NamedNodeMap attrs = root.getAttributes();
        String nodeName;
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            nodeName = attr.getNodeName();
            if (nodeName.equals(JAM_NAME_ATTR)) {
                setName(JspApp.collectText(attr));
            }
        }
        Node child = root.getFirstChild();
        while (child != null) {
            short nodeType = child.getNodeType();
            switch (nodeType) {
                case Node.ELEMENT_NODE:
                    nodeName = child.getNodeName();
                    if (nodeName.equals(JAM_DISPLAY_TAG)) {
                        setDisplay(JspApp.collectText(child));
                    } else if (nodeName.equals(JAM_PROCESS_TAG)) {
                        setProcess(JspApp.collectText(child));
                    } else if (nodeName.equals(JAM_TRANSITIONS_TAG)) {
                        parseTransitions(child);
                    }
                    break;
            }
            child = child.getNextSibling();
        }
        return this;
    }

    /**
     * The element name picks the transition kind: goto, call and return children each become a
     * JspAppTransition, and any other child is skipped.
     */
    protected void parseTransitions(Node transitions) {
        NodeList nl = transitions.getChildNodes();
        int len = nl.getLength();
        String nodeName;

        for (int i = 0; i < len; i++) {
            Node transition = nl.item(i);
            short nodeType = transition.getNodeType();
            switch (nodeType) {
                case Node.ELEMENT_NODE:
                    nodeName = transition.getNodeName();
                    if (nodeName.equals(JAM_GOTO_TAG)
                            || nodeName.equals(JAM_CALL_TAG)
                            || nodeName.equals(JAM_RETURN_TAG)) {
                        addTransition((JspAppTransition) new JspAppTransition(this).parseNode(transition));
                    }
                    break;
            }
        }
    }
}
