/*
 * Represents one transition of a state: a kind taken from the element name, a condition and a next
 * state name, with a link back to the owning JspAppState. parseNode reads it, and toXML writes it
 * back under the same element name.
 */
package com.fenvolia.jam;

import org.w3c.dom.Node;

public class JspAppTransition implements JspAppNode {

    private JspAppState parentState;
    private String condition;
    private String nextState;
    private String type;

    public JspAppTransition(JspAppState parent) {
        parentState = parent;
    }

    public JspAppState state() {
        return parentState;
    }

    /**
     * An absent condition reads as default, so a transition without a condition element acts as
     * the state's fallback in JspAppMachine.
     */
    public String getCondition() {
        if (condition == null) {
            return JAM_DEFAULT_CONDITION;
        } else {
            return condition;
        }
    }

    public void setCondition(String _condition) {
        condition = _condition;
    }

    public String getNextState() {
        return nextState;
    }

    public void setNextState(String _nextState) {
        nextState = _nextState;
    }

    /**
     * An unset type reads as goto, which JspAppMachine handles as a plain move.
     */
    public String getType() {
        if (type == null) {
            return JAM_GOTO_TYPE;
        } else {
            return type;
        }
    }

    public void setType(String _type) {
        type = _type;
    }

    public String toXML(String indent) {
        StringBuffer b = new StringBuffer();

        b.append("\n" + indent + "<" + getType() + ">");
        b.append("\n" + indent + PP_INDENT + "<" + JAM_CONDITION_TAG + ">"
                + getCondition() + "</" + JAM_CONDITION_TAG + ">");
        b.append("\n" + indent + PP_INDENT + "<" + JAM_NEXT_TAG + ">"
                + getNextState() + "</" + JAM_NEXT_TAG + ">");
        b.append("\n" + indent + "</" + getType() + ">");
        return b.toString();
    }

    public JspAppNode parseNode(Node root) {
        Node child = root.getFirstChild();
        // The element name becomes the type, so a call element yields type call and toXML writes a
        // call element back.
        setType(root.getNodeName());
        while (child != null) {
            short nodeType = child.getNodeType();
            switch (nodeType) {
                case Node.ELEMENT_NODE:
                    String nodeName = child.getNodeName();
                    if (nodeName.equals(JAM_CONDITION_TAG)) {
                        setCondition(JspApp.collectText(child));
                    }
                    else if (nodeName.equals(JAM_NEXT_TAG)) {
                        setNextState(JspApp.collectText(child));
                    }
                    break;
            }
            child = child.getNextSibling();
        }
        return this;
    }
}
