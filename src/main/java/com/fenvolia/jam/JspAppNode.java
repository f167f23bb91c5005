package com.fenvolia.jam;

import org.w3c.dom.Node;

/**
 * Tag, attribute and default names of the JAM XML format. The goto, call and return element names
 * double as transition type values, since JspAppTransition stores its element name as its type.
 */
public interface JspAppNode {

    String JAM_APP_TAG = "application";
    String JAM_NAME_ATTR = "name";
    String JAM_VERS_ATTR = "version";
    String JAM_INIT_TAG = "initialState";
    String JAM_PREFIX_TAG = "prefix";
    String JAM_STATES_TAG = "states";
    String JAM_STATE_TAG = "state";
    String JAM_DISPLAY_TAG = "display";
    String JAM_PROCESS_TAG = "process";
    String JAM_TRANSITIONS_TAG = "transitions";
    String JAM_GOTO_TAG = "goto";
    String JAM_CALL_TAG = "call";
    String JAM_RETURN_TAG = "return";
    String JAM_CONDITION_TAG = "condition";
    String JAM_NEXT_TAG = "nextState";
    String JAM_TYPE_TAG = "type";
    String JAM_DEFAULT_CONDITION = "default";
    String JAM_DEFAULT_PREFIX = "jam:";
    String JAM_GOTO_TYPE = "goto";
    String JAM_CALL_TYPE = "call";
    String JAM_RETURN_TYPE = "return";

    String PP_INDENT = "    ";   // 4 spaces for one indent in toXML() methods

    /** Dump this node's contents as XML.
      */
    public String toXML(String indent /* Prefix for pretty printing */);

    /** Parse XML into this object.
      */
    public JspAppNode parseNode(Node root);
}
