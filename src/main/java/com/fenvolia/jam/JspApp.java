/*
 * Holds a parsed application definition (name, version, prefix, initial state name and an ordered
 * list of JspAppState objects) and can write it back out as indented XML. getInstance creates an
 * empty object and calls parseNode. parseNode reads the attributes and child elements and hands
 * each state element to JspAppState, which parses its own transitions the same way. collectText is
 * the shared text reader that the state and transition classes also call. toXML walks the same
 * tree in reverse, delegating each state to its own toXML.
 */
package com.fenvolia.jam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JspApp implements JspAppNode {

    public static final String FILE_EXT = ".jam.xml";
    private String name;        // APPLICATION NAME
    private String version;
    private String initialState;
    private String prefix;
    /**
     * Ordered JspAppState list that stays null until addState or setStates runs, so readers must
     * check for null. Order matters because the first state becomes the default initial state.
     */
    private List states;

    /** Return a new instance of the root element from a DOM tree parsed from a JAM document.
      */
    public static JspApp getInstance(Element root)
        throws ParserConfigurationException,
               SAXException,
               IOException {
        JspApp retval = new JspApp();
        retval.parseNode(root);
        return retval;
    }

    /** Read out the text content of a DOM node by joining its text and CDATA children.
      * Returns null when the node has no such content.
      */
    public static String collectText(Node node) {
        // Only direct children are read, so text inside nested elements is skipped; for example
        // x<![CDATA[y]]> yields "xy". Attribute nodes work too because DOM keeps an attribute's
        // value as text children.
        Node child = node.getFirstChild();
        StringBuffer retval = new StringBuffer();

        while (child != null) {
            switch (child.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    retval.append(child.getNodeValue());
                    break;
            }
            child = child.getNextSibling();
        }
        if (retval.length() == 0) {
            return null;
        } else {
            return retval.toString();
        }
    }

    public JspApp() {
    }


        /*
       - Beginning of Accessor Methods.
         */

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getInitialState() {
        return initialState;
    }

    public void setInitialState(String _initialState) {
        initialState = _initialState;
    }

    /**
     * Falls back to JAM_DEFAULT_PREFIX while no prefix was set, so toXML always writes a prefix
     * element even when the source had none.
     */
    public String getPrefix() {
        if (prefix == null) {
            return JAM_DEFAULT_PREFIX;
        } else {
            return prefix;
        }
    }

    public void setPrefix(String _prefix) {
        prefix = _prefix;
    }

    public List getStates() {
        return states;
    }

    public void setStates(List _states) {
        states = _states;
    }

    /**
     * Creates the list lazily on first add, and duplicates are not checked, so adding the same
     * state twice stores it twice.
     */
    public void addState(JspAppState state) {
        if (states == null) {
            states = new ArrayList();
        }
        states.add(state);
    }

    public void removeState(JspAppState state) {
        if (states != null) {
            states.remove(state);
        }
    }

    /**
     * An unset version reads as "1", both for callers and for toXML.
     */
    public String getVersion() {
        if (version == null) {
            return "1";
        } else {
            return version;
        }
    }

    public void setVersion(String _version) {
        version = _version;
    }

    /**
     * Linear search in list order: the first state whose name equals theName wins. Null comes back
     * when none matches or there are no states.
     */
    public JspAppState stateWithName(String theName) {
        JspAppState result = null;
        if (getStates() != null && getStates().size() > 0) {
            Iterator it = getStates().iterator();
            JspAppState state;
            while (it.hasNext()) {
                state = (JspAppState) it.next();
                if (state.getName().equals(theName)) {
                    result = state;
                    break;
                }
            }
        }
        return result;
    }

    /*
       - End Accessor Methods.
         */

    /** toString() prints itself in pretty printed XML.
      */
    public String toString() {
        return toXML("");
    }

    public String toXML(String indent /* Prefix for pretty printing */){
        StringBuffer b = new StringBuffer();

        b.append("\n" + indent + "<" + JAM_APP_TAG + " "
                + JAM_NAME_ATTR + "=\"" + getName() + "\" "
                + JAM_VERS_ATTR + "=\"" + getVersion()
                + "\">");
        b.append("\n" + indent + PP_INDENT + "<" + JAM_PREFIX_TAG + ">"
                + getPrefix() + "</" + JAM_PREFIX_TAG + ">");
        b.append("\n" + indent + PP_INDENT + "<" + JAM_INIT_TAG + ">"
                + getInitialState() + "</" + JAM_INIT_TAG + ">");
        // The states wrapper appears only when a list exists; an empty list still writes an empty
        // states element. Each state is indented two levels below the application tag.
        if (getStates() != null) {
            b.append("\n" + indent + PP_INDENT + "<" + JAM_STATES_TAG + ">");
            Iterator it = getStates().iterator();
            JspAppState state;
            while (it.hasNext()) {
                state = (JspAppState) it.next();
                b.append(state.toXML(indent + PP_INDENT + PP_INDENT));
            }
            b.append("\n" + indent + PP_INDENT + "</" + JAM_STATES_TAG + ">");
        }
        b.append("\n" + indent + "</" + JAM_APP_TAG + ">");
        return b.toString();
    }

    /**
     * Attributes other than name and version are ignored. Child elements are read in document
     * order, so a repeated prefix or initialState element overrides the earlier one, while every
     * states element adds to the same list.
     */
    public JspAppNode parseNode(Node root) {
        NamedNodeMap attrs = root.getAttributes();
        String nodeName;
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            nodeName = attr.getNodeName();
            if (nodeName.equals(JAM_NAME_ATTR)) {
                setName(collectText(attr));
            } else if (nodeName.equals(JAM_VERS_ATTR)) {
                setVersion(collectText(attr));
            }
        }
        Node child = root.getFirstChild();
        // Held locally because the initial state can only be chosen once the states are known.
        String initStateName = null;
        while (child != null) {
            short nodeType = child.getNodeType();
            switch (nodeType) {
                case Node.ELEMENT_NODE:
                    nodeName = child.getNodeName();
                    if (nodeName.equals(JAM_PREFIX_TAG)) {
                        setPrefix(collectText(child));
                    } else if (nodeName.equals(JAM_INIT_TAG)) {
                        initStateName = collectText(child);
                    } else if (nodeName.equals(JAM_STATES_TAG)) {
                        parseStates(child);
                    }
                    break;
            }
            child = child.getNextSibling();
        }

        // Check if there are states before doing an initial state check.
        if (getStates() != null && getStates().size() > 0) {
            // With no initialState element the first parsed state is used; for example, states A
            // then B give initial state A. A named initial state is kept as written even if no
            // state has that name. With no states at all, initialState is left as it was.
            if (initStateName == null) {
                setInitialState(((JspAppState) getStates().get(0)).getName());
            } else {
                setInitialState(initStateName);
            }
        }
        return this;
    }

    /**
     * Only child elements named state become JspAppState objects, each parsed with this
     * application as parent and appended in document order; text, comments and other elements are
     * skipped.
     */
    protected void parseStates(Node states) {
        NodeList nl = states.getChildNodes();
        int len = nl.getLength();
        String nodeName;

        for (int i = 0; i < len; i++) {
            Node state = nl.item(i);
            short nodeType = state.getNodeType();
            switch (nodeType) {
                case Node.ELEMENT_NODE:
                    nodeName = state.getNodeName();
                    if (nodeName.equals(JAM_STATE_TAG)) {
                        addState((JspAppState) new JspAppState(this).parseNode(state));
                    }
                    break;
            }
        }
    }
}
